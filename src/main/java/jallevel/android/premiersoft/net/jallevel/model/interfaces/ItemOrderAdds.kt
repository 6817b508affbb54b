/*
 * Pairs a quantity string with an Item and is nested inside ItemOrders.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * item has no default, so there is no no-arg constructor, and Gson leaves absent fields null.
 */
data class ItemOrderAdds (

        @SerializedName("id")
        val id: String?="",
        @SerializedName("quantity")
        var quantity: String?="",
        @SerializedName("item")
        var item: Item?
):Serializable
