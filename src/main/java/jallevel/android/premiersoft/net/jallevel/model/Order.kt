/*
 * Serializable order holding its user, restaurant, items, coupons and delivery data; sumTotal
 * rebuilds total from the items and writes it back.
 */
package jallevel.android.premiersoft.net.jallevel.model

import java.io.Serializable

data class Order(
    val guid: String?,
    val user: User?,
    val restaurant: Restaurant?,
    val date: String?,
    val status: Int?,
    var total: Float?,
    val items: List<Item>,
    val coupons: List<Coupon>?,
    val deliveryFee: Float?,
    val deliveryAddress: Address?
) : Serializable {

    /**
     * Sums price times quantity over items with a product, e.g. 2.5×2 plus 4×1 gives 9; skips
     * product-less items, throws on null price or quantity, and ignores fees and coupons.
     */
    fun sumTotal(): Float {
        return if(this.items.isNotEmpty()){
            var sum = 0f

            for(item in this.items){
                if(item.product != null){
                    sum += item.product!!.price!! * item.quantity!!
                }
            }
            this.total = sum
            sum
        } else {
            this.total = 0f
            0f
        }
    }

}
