/*
 * Builds one order line from a Product: create copies the product's id, title, observation,
 * quantity and unit price, and adds an ItemAdd for each complement menu item with a positive
 * quantity. An optional ItemOrders can override those quantities. totalPrice is marked transient.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.ItemAdd
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable

data class SendOrderItems(

    var product: Product?,

    var restaurant: Restaurant?,

    @Transient
    var totalPrice: Float = 0f,

    @SerializedName("itemId")
    var itemId: String = "",

    @SerializedName("observation")
    var observation: String? = "",

    @SerializedName("title")
    var title: String? = "",

    @SerializedName("quantity")
    var quantity: Int = 0,

    @SerializedName("finalPrice")
    var finalPrice: Float? = 0f,

    @SerializedName("itemAdd")
    var itemAdd: ArrayList<ItemAdd> = arrayListOf(),

) : Serializable {

    /**
     * Fills this item from its product and, when given, applies the complement
     * and item quantities of an existing order.
     */
    fun create(itemOrders: ItemOrders? = null): SendOrderItems {
        product?.let { pr->
            itemId = pr.id.toString()
            val unitPrice = pr.calculatePrice(false)
            // For a unit price of 12.5 and a product quantity of 2, totalPrice becomes 25 and
            // finalPrice 12.5.
            totalPrice = unitPrice * pr.quantity
            finalPrice = unitPrice
            observation = pr.observation
            quantity = pr.quantity
            title = pr.title
            observation = pr.observation
            pr.complements.forEach { complement ->
                complement.menu.items.forEach { menuItem ->
                    itemOrders?.itemOrderAdds?.apply {
                        // The first add whose item id parses to this menu item's id supplies the
                        // quantity, which is written into the product's own menu item; an
                        // unparsable id or quantity leaves it unchanged.
                        this.filter {
                            it.item?.id?.toIntOrNull() == menuItem.id
                        }.firstOrNull()?.apply {
                            quantity?.toIntOrNull()?.let {
                                menuItem.quantity = it
                            }
                        }
                    }
                    // Items with zero or negative quantity are dropped, and entries are appended
                    // to itemAdd rather than replacing it.
                    if (menuItem.quantity > 0) {
                        this.itemAdd.add(
                            ItemAdd().apply {
                                type = complement.type
                                id = menuItem.id.toString()
                                quantity = menuItem.quantity
                                description = menuItem.title
                                price = menuItem.price
                                pizza = complement.menu.pizza
                            }
                        )
                    }
                }
            }
        }
        // A parsable order quantity also sets the product's quantity; with "3" and a unit price of
        // 10, finalPrice is 10 and totalPrice is 30. With no product, only the line quantity
        // changes.
        itemOrders?.quantity?.toIntOrNull()?.let { qtd ->
            quantity = qtd
            product?.apply {
                val calc = calculatePrice(false)
                quantity = qtd
                this@SendOrderItems.finalPrice = calc
                this@SendOrderItems.totalPrice = quantity * calc
            }
        }
        return this
    }
}
