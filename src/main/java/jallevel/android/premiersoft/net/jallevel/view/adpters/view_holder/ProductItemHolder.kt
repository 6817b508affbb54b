/*
 * Binds one ordered item into a row: title, quantity, formatted total price, an optional
 * observation and one inflated sub-row per add-on. onBindViewHolder runs the setters in turn on
 * the same itemView, then wires the more button to the listener with the bound item. Holders are
 * reused, so each setter overwrites its views on every bind, including when the data is empty.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.ItemAdd
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import kotlinx.android.synthetic.main.sub_item_order_details.view.*
import kotlinx.android.synthetic.main.vh_order_details.view.*

class ProductItemHolder(itemView: View, val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(item: SendOrderItems) {
        with(itemView) {

            setDescription(this, item)
            setQuantity(this, item)
            setDelivery(this, item)
            setObservation(this, item)
            setSubItem(this, item.itemAdd)
            button_more.setOnClickListener {listener.onMoreClick(item)}
        }


    }

    private fun setDelivery(itemView: View, orderItems: SendOrderItems) {
        with(itemView){
            // The value shown here is the item's totalPrice, formatted by
            // FormatHelper.formatPrice.
            tv_delivery_value.text = FormatHelper.formatPrice(orderItems.totalPrice)
        }

    }

    private fun setQuantity(itemView: View, orderItems: SendOrderItems) {
        with(itemView){
            tvQuantity.text = orderItems.quantity.toString()
        }
    }


    private fun setDescription(itemView: View, orderItems: SendOrderItems) {

        with(itemView){
            tv_description.text =orderItems.title
        }
    }

    private fun setObservation(itemView: View, orderItems: SendOrderItems) {
        // A null or empty observation blanks both the label and the text so a reused row shows
        // nothing; otherwise the label comes from the observation string resource.
        if (orderItems.observation.isNullOrEmpty()){
            itemView.tvDescObs.text = ""
            itemView.tv_observation.text = ""
        }else{
            itemView.tvDescObs.text = itemView.context.getString(R.string.observation)
            itemView.tv_observation.text = orderItems.observation
        }

    }

    private fun setSubItem(itemView: View, items: MutableList<ItemAdd>) {
        // Clearing first stops sub-rows from an earlier bind from piling up; an empty list leaves
        // the container empty, and three add-ons give three rows in list order.
        itemView.sub_item_container.removeAllViews()
        items.forEach {
            itemView.sub_item_container.addView(getView(itemView, it))
        }
    }

    private fun getView(itemView: View, itemAdd: ItemAdd): View? {
        // Inflated with attachToRoot false so the row comes back unattached and setSubItem adds it
        // with addView; the looked-up container only supplies layout parameters, and the cast to
        // LinearLayout exposes the synthetic sub-row views.
        val linearLayout = LayoutInflater.from(itemView.context)
                .inflate(R.layout.sub_item_order_details, itemView.findViewById<LinearLayout>(R.id.container), false) as LinearLayout

                 linearLayout.sub_item_tv_amount.text =itemAdd.quantity.toString()
                linearLayout.sub_item_tv_description.text = itemAdd.description

        return linearLayout
    }


    interface ViewHolderListener {
        fun onItemClick(item: ItemOrders)
        fun onMoreClick(item: SendOrderItems)
    }


    companion object {
        fun getInstance(parent: ViewGroup, listener: ProductItemHolder.ViewHolderListener) = ProductItemHolder(inflateLayout(R.layout.vh_order_details, parent), listener)
    }
}
