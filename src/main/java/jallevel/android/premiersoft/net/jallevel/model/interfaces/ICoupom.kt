/*
 * Declares Retrofit calls that fetch the coupon list and apply one coupon by its id, each returned
 * as a Deferred to await.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.CouponModel
import jallevel.android.premiersoft.net.jallevel.model.Message

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ICoupom {
    @GET("coupons")
    fun getCouponAsync(): Deferred<CouponModel>

    @POST("/coupons/{couponId}")
    fun applyAsync(@Path("couponId") id: String): Deferred<Message>
}
