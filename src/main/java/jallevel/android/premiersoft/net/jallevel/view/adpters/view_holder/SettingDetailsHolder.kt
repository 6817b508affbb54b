/*
 * Shows one EnumSettingDetails entry as a settings row and reports taps back through
 * ViewHolderListener. getInstance inflates item_setting, and onBindViewHolder fills the
 * description from a string resource and wires the click.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumSettingDetails

class SettingDetailsHolder(itemView: View, val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(item: EnumSettingDetails) {
        // Inside run, resources and setOnClickListener resolve to itemView.
        itemView.run {
            // item.getName() goes to getText, so it holds a string resource id, not display text.
            itemView.findViewById<TextView>(R.id.text_description).text = resources.getText(item.getName())
            // The item_setting layout also holds an order-count view. It is hidden on every bind,
            // so these rows show only the description.
            itemView.findViewById<TextView>(R.id.totOrders).visibility = View.GONE

            setOnClickListener {
                listener.onClickSettingDetails(item)
            }
        }
    }

    interface ViewHolderListener {
        fun onClickSettingDetails(item: EnumSettingDetails)
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): SettingDetailsHolder {
            return SettingDetailsHolder(BaseViewHolder.inflateLayout(R.layout.item_setting, parent), listener)
        }
    }
}
