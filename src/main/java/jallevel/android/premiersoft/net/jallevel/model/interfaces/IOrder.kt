/*
 * Declares Retrofit calls for orders: creating an order at a restaurant, paying it, listing orders
 * and pendencies, counting pending ones, splitting a total among friends and rating an order.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess

import io.reactivex.Single

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IOrder {
    @POST("orders/{ordertId}/pay")
    fun pay(@Path("ordertId") orderId: String, @Body requestBody: RequestBody): Deferred<OrderSucess>

    /**
     * create and createV2 post to the same endpoint with the same arguments and differ only in
     * returning a Deferred rather than an RxJava Single.
     */
    @POST("restaurants/{restaurantId}/orders")
    fun create(@Path("restaurantId") restaurantId: String, @Body requestBody: RequestBody): Deferred<OrderSucess>

    @POST("restaurants/{restaurantId}/orders")
    fun createV2(@Path("restaurantId") restaurantId: String, @Body requestBody: RequestBody): Single<OrderSucess>

    @GET("orders")
    fun getOrdersAsync(): Deferred<OrderModel>

    @GET("orders/pendencies/")
    fun getOrderPendenciesAsync(): Deferred<OrderPendency>

    @GET("orders/pending/count")
    fun getPendingCountOrders(): Deferred<Count>

    /**
     * Both values go into the query as strings, for example finalTotalPrice=100.00 and
     * qttFriends=4, so the caller does the formatting.
     */
    @GET("orders/split/")
    fun getSplit(@Query("finalTotalPrice") finalTotalPrice: String, @Query("qttFriends") qttFriends: String): Deferred<SplitPendency>

    @PATCH("restaurants/{restaurantId}/orders/{orderId}/rating")
    fun rating(@Path("restaurantId") restaurantId: String, @Path ("orderId") orderId: String, @Body requestBody: RequestBody): Deferred<Message>
}
