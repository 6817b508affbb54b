/*
 * Holds one selectable complement item parsed by Gson. Quantity starts at 0 and, like title, is
 * mutable, so the chosen count can be changed in place.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemsMenuComplement(
    @SerializedName("id")
    val id: Int,

    @SerializedName("title")
    var title: String,

    @SerializedName("description")
    val description: String?,

    @SerializedName("price")
    val price: Float,

    @SerializedName("quantity")
    var quantity: Int = 0

): Serializable
