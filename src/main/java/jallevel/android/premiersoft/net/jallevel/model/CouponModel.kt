/*
 * Wraps the JSON coupons array, exposing it under the name data.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class CouponModel(

        @SerializedName("coupons")
        val data: ArrayList<Coupon>
)
