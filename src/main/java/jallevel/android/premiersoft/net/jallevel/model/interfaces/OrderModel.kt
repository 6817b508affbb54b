/*
 * Groups a list of Order objects under an id and name, read by Gson from the JSON "orders" array.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class OrderModel constructor(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("orders")
        val orders: List<Order>
): Serializable
