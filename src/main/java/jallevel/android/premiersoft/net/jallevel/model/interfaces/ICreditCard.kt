/*
 * Declares Retrofit calls that register a card from a prebuilt request body, list the saved cards
 * and delete one card by its id.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.Message

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ICreditCard {
    @POST("cards")
    fun register(@Body requestBody: RequestBody): Deferred<Message>

    @GET("cards")
    fun fetchAsync(): Deferred<List<CreditCard>>

    /**
     * This suspend call has no result, so a failed response reaches the caller only as an
     * exception.
     */
    @DELETE("/cards/{cardId}")
    suspend fun delete(@Path("cardId") id: String)
}
