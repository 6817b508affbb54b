/*
 * Titled group of products; RestaurantDetail sets isSellerOff only for promotions.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import java.io.Serializable

data class ProductSection (
    val id: Int,
    val name: String,
    val items: ArrayList<Product>,
    val isSellerOff: Boolean
): Serializable
