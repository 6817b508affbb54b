/*
 * Pairs a product with a quantity, an observation and extra ingredients, and computes their
 * combined price.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable

data class Item(

    val guid: String?,
    val product: Product?,
    var quantity: Int,
    var observation: String?,
    val extraIngredients: List<Ingredient>?

) : Serializable {
    /**
     * Returns quantity × product price, plus each extra ingredient's price added once; for example
     * 2 × 10 + 1.5 = 21.5.
     */
    fun price(): Float {
        var price = 0f

        product?.let {
            price += quantity * it.price
        }

        if (!extraIngredients.isNullOrEmpty()) {
            extraIngredients.forEach {
                price += it.price
            }
        }

        return price
    }

}
