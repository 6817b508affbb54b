/*
 * Builds a coupon row from the vh_coupon layout through getInstance; onBindViewHolder takes a
 * Coupon and registers a click listener on the whole row.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Coupon

class ProductHolder(itemView: View) : BaseViewHolder(itemView) {
    fun onBindViewHolder(coupon: Coupon) {
        itemView.setOnClickListener {


        }
    }

    companion object {
        fun getInstance(parent: ViewGroup) = ProductHolder(BaseViewHolder.inflateLayout(R.layout.vh_coupon, parent))

    }
}
