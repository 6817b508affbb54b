/*
 * Binds one ordered item into a row inflated from vh_send_orders, showing its quantity, title and
 * formatted final price. The companion getInstance is how rows are built, and the listener type
 * declares no callbacks.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

class SendOrderHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(item: SendOrderItems) {
        itemView.run {
            // A trailing " X " marker follows the quantity, so a quantity of 2 shows as "2 X ".
            itemView.findViewById<TextView>(R.id.text_qtd).text =
                item.quantity.toString() + " X "
            itemView.findViewById<TextView>(R.id.text_name).text = item.title
            // finalPrice must be set before binding, because !! throws on null.
            itemView.findViewById<TextView>(R.id.text_value).text =
                FormatHelper.formatPrice(item.finalPrice!!)
        }
    }



    interface ViewHolderListener

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): SendOrderHolder {
            return SendOrderHolder(BaseViewHolder.inflateLayout(R.layout.vh_send_orders, parent), listener)
        }
    }
}
