/*
 * Declares the Retrofit endpoints for addresses: shipment lookup for a restaurant, listing,
 * postal-code and city lookup, registering, deleting and marking one address as the main one.
 * Methods that return a Deferred hand back a pending result the caller must await, while suspend
 * methods run the call inside the calling coroutine.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.AddressCepModel
import jallevel.android.premiersoft.net.jallevel.model.AddressModel
import jallevel.android.premiersoft.net.jallevel.model.CityModel
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.Shipment

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IAddress {

    @GET("/restaurants/{restaurantId}/shipment?address=")
    fun getShipmentAsync(
        @Path("restaurantId") restaurantId: String,
        @Query("address") address: String?
    ): Deferred<Shipment>

    @GET("addresses/")
    suspend fun getAddresses(): AddressModel

    /**
     * The leading slash makes Retrofit resolve this path from the host root, so any path part of
     * the base URL is dropped.
     */
    @GET("/v1/CEP/{CEP}")
    suspend fun getAddressesByCEP(@Path("CEP") cep: String): AddressCepModel

    @GET("/addresses/cities")
    suspend fun getCities(@Query("uf") uf: String): CityModel

    @POST("addresses")
    fun registerAsync(@Body requestBody: RequestBody): Deferred<Message>

    @DELETE ("/addresses/{addressId}")
    suspend fun deleteAddresses(@Path("addressId") id: String)

    @PATCH("/addresses/{addressId}/main")
    fun updateAddressMainAsync(@Path ("addressId") id: String): Deferred<Message>

}
