/*
 * Binds one menu product to a list row. It shows the title, description, formatted price and the
 * restaurant name from product.menu.restaurant, and loads the product logo with rounded corners. A
 * row tap hands the product to ViewHolderListener, and every bind replaces the handler.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper

import kotlinx.android.synthetic.main.item_product.view.*

class DishesHolder(
    itemView: View,
    private val listener: ViewHolderListener
) : BaseViewHolder(itemView) {

    fun onBindViewHolder(product: Product) {

        itemView.apply {
            text_title.text = product.title
            text_description.text = product.description
            text_price.text = FormatHelper.formatPrice(product.price)
            // This chain needs menu and its restaurant to be present for every product shown.
            text_restaurant_name.text = product.menu.restaurant.name

            setImage(this, product.logo)

            setOnClickListener {
                listener.onClick(product)
            }
        }

    }

    // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped frame. The
    // 10 dp radius is converted to pixels, and a failed load shows ic_placeholder_pratos.
    private fun setImage(view: View, url: String?) {
        Glide.with(view.context!!)
            .load(url)
            .transform(CenterCrop(), RoundedCorners(ViewHelper.dpToPx(10)))
            .error(R.drawable.ic_placeholder_pratos)
            .into(
                view.findViewById<ImageView>(R.id.image)
            )
    }

    interface ViewHolderListener {
        fun onClick(product: Product)
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener) : DishesHolder =
            DishesHolder(inflateLayout(R.layout.item_product, parent), listener)
    }
}
