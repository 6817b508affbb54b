/*
 * A Gson model of an item, with a nullable id, quantity, type, price and description.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ItemAdd : Serializable {

    @SerializedName("id")
    @Expose
    var id: String? = null

    var pizza: Boolean = false

    @SerializedName("quantity")
    @Expose
    var quantity: Int? = null

    @SerializedName("type")
    @Expose
    var type: Int? = null

    @SerializedName("price")
    @Expose
    var price: Float? = 0.0f

    @SerializedName("description")
    @Expose
    var description: String? = ""


}
