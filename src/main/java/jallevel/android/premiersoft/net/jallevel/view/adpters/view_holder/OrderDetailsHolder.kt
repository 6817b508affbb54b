/*
 * Binds one ordered item into an order-details row. onBindViewHolder fills in the item title,
 * quantity, final price and observation, then rebuilds one sub-row per add-on showing its quantity
 * and title. A tap anywhere on the row passes the bound ItemOrders to
 * ViewHolderListener.onItemClick. Each field is written by its own private setter, so those
 * setters can run in any order. Instances come from getInstance with the vh_order_details layout.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrderAdds
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

class OrderDetailsHolder (itemView: View, val listener: ViewHolderListener): BaseViewHolder(itemView) {

    interface ViewHolderListener{
        fun onItemClick(item: ItemOrders)
    }


    fun onBindViewHolder(item: ItemOrders){
        setDescription(itemView, item)
        setQuantity(itemView, item)
        setDelivery(itemView, item)
        setObservation(itemView, item)
        setSubItem(itemView, item)

        itemView.setOnClickListener {
            listener.onItemClick(item)
        }

    }

    private fun setDelivery(itemView: View, item: ItemOrders) {
        // When finalPrice is null the delivery value view is not touched, so it keeps whatever
        // text it already had.
        item.finalPrice?.let { itemView.findViewById<TextView>(R.id.tv_delivery_value).text = FormatHelper.formatPrice(it) }
    }

    private fun setQuantity(itemView: View, item: ItemOrders) {
        // quantity is assigned straight to the text, with no number formatting.
        itemView.findViewById<TextView>(R.id.tvQuantity).text = item.quantity
    }

    private fun setDescription(itemView: View, item: ItemOrders) {
        // If item is null the title is null, and the TextView shows no text.
        itemView.findViewById<TextView>(R.id.tv_description).text = item.item?.title
    }

    private fun setObservation(itemView: View, item: ItemOrders) {
        item.observation.let {
            // A null or empty observation hides the whole observation block; any other shows it.
            if (it.isNullOrEmpty()){
                itemView.findViewById<LinearLayout>(R.id.ll_observation).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_observation).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_observation).text = item.observation
            }
        }
    }
    private fun setSubItem(itemView: View, item: ItemOrders) {
        // Adds one row per add-on, after the rows of an earlier bind are removed. An empty
        // itemOrderAdds adds nothing.
        itemView.findViewById<LinearLayout>(R.id.sub_item_container).removeAllViews()
        item.itemOrderAdds.forEach { itemOrderAdd ->
            itemView.findViewById<LinearLayout>(R.id.sub_item_container)
                .addView(getView(itemView, itemOrderAdd))
        }
    }
    /**
     * Inflates one add-on row without attaching it. The caller adds it to sub_item_container. The
     * amount is shown as given, and the title is empty when the add-on has no item.
     */
    private fun getView(itemView: View, itemOrderAdds: ItemOrderAdds): View {
        val view = LayoutInflater.from(itemView.context)
            .inflate(R.layout.sub_item_order_details, itemView.findViewById<FrameLayout>(R.id.container),
                false) as LinearLayout
        view.findViewById<TextView>(R.id.sub_item_tv_amount).text = itemOrderAdds.quantity
        view.findViewById<TextView>(R.id.sub_item_tv_description).text = itemOrderAdds.item?.title
        return view
    }


    companion object {

        /**
         * Builds a holder from the vh_order_details layout inflated against the parent.
         */
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): OrderDetailsHolder {
            return OrderDetailsHolder(inflateLayout(R.layout.vh_order_details, parent), listener)
        }
    }
}
