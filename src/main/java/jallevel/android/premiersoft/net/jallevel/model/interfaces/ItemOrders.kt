/*
 * Describes one ordered line: its quantity, observation, numeric final price, the Item and its
 * ItemOrderAdds.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * finalPrice has no default, so Gson skips the constructor and fields missing from the JSON,
 * itemOrderAdds included, are left null.
 */
data class ItemOrders (

        @SerializedName("id")
        val id: String?="",

        @SerializedName("observation")
        var observation: String?="",

        @SerializedName("quantity")
        var quantity: String?="",
        @SerializedName("finalPrice")
        val finalPrice: Float?,
        @SerializedName("item")
        var item: Item?,
        @SerializedName("itemOrderAdds")
        val itemOrderAdds: List<ItemOrderAdds> = mutableListOf()
):Serializable
