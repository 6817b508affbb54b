/*
 * Holds an order request whose fields Gson reads and writes under the annotated JSON keys; it is
 * also Java-serializable, and it sums its items' product prices.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.Payment
import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable

data class SendOrder(

    @SerializedName("items")
    var items: ArrayList<SendOrderItems> = arrayListOf(),

    @SerializedName("friendsId")
    var friendsId: ArrayList<String> = arrayListOf(),

    @SerializedName("payment")
    var payment: Payment = Payment(),

    @SerializedName("shipment")
    var shipment: Float = 0f,

    @SerializedName("restaurantId")
    var restaurantId: String = "",

    @SerializedName("addressId")
    var addressId: String = "",

    @SerializedName("couponId")
    var couponId: String = ""
) : Serializable {

    fun sumTotal(): Float {
        var total = 0f
        // Each item adds its product's calculatePrice(true); an item with a null product adds 0,
        // so an empty list totals 0f.
        items.forEach { total += it.product?.calculatePrice(true) ?: 0f }
        return total
    }
}
