/*
 * Describes a pending order with its price, split-payment share, friend count, delivery time
 * window, address and items, shaped for Gson parsing and Serializable transfer.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import jallevel.android.premiersoft.net.jallevel.model.Address
import java.io.Serializable

/**
 * The JSON key "qttFriends" fills the property qtdFriends, and shipment is an Int here while Order
 * keeps it as a String.
 */
data class OrderPendency constructor(
        @SerializedName("id")
        val id : String?,
        @SerializedName("finalPrice")
        var finalPrice: Float = 0F,
        @SerializedName("splitPaymentPart")
        var splitPaymentPart: Float? = 0F,
        @SerializedName("qttFriends")
        var qtdFriends:Int,
        @SerializedName("shipment")
        var shipment:Int,
        @SerializedName("minTime")
        var minTime:Int,
        @SerializedName("maxTime")
        var maxTime:Int,
        @SerializedName("address")
        var address: Address,
        @SerializedName("itemOrders")
        val itemOrders: ArrayList<ItemOrders>  = ArrayList<ItemOrders>()

):Serializable
