/*
 * Holds one menu product, read from JSON by Gson, with the complements a customer chose, the
 * ordered quantity and a note. calculatePrice adds the complements' item cost to the base or
 * promotional price.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Product(
    @SerializedName("id") var id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
    @SerializedName("logo") val logo: String,
    @SerializedName("price") val price: Float,
    @SerializedName("promotion") val promotion: Promotion?,
    @SerializedName("menu") val menu: Menu,
    @SerializedName("complements") val complements : List<Complement> = ArrayList(),
    @SerializedName("quantity") var quantity: Int,
    @SerializedName("observation") var observation: String? = ""
): Serializable {

    /**
     * With total true the unit price is multiplied by quantity; otherwise one unit's price is
     * returned.
     */
    fun calculatePrice(total: Boolean): Float {
        var price = 0.0f
        complements.forEach { complement ->
            val menu = complement.menu
            if(menu.pizza) {
                var quantity = 0
                menu.items.forEach { item ->
                    quantity += item.quantity
                }

                // Pizza items share one pizza, so each adds its price divided by the summed item
                // quantity, times its own quantity. For example, items priced 40 and 30 with
                // quantity 1 each give 20 + 15 = 35.
                if(quantity > 0) {
                    menu.items.forEach { item ->
                        price += (if(quantity == item.quantity) {
                            item.price
                        }
                        else (item.price/quantity) * item.quantity )
                    }

                } else {
                    menu.items.forEach { item ->
                        price += (item.price * item.quantity)
                    }
                }
            } else {
                menu.items.forEach { item ->
                    price += (item.price * item.quantity)
                }
            }

        }

        // A promotion's newPrice replaces only the product's own price, not the complements' cost.
        val itemPrice = (promotion?.newPrice ?: this.price) + price

        return if (total) itemPrice * this.quantity else itemPrice
    }
}
