/*
 * Shows one EnumSelectOption as a row with its resolved name and reports a tap on the row to the
 * listener with the same option; getInstance inflates vh_select_option for each new holder.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumSelectOption
import kotlinx.android.synthetic.main.vh_select_option.view.*

class SelectOptionHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(item: EnumSelectOption) {
        with(itemView){
            // item.getName() is a string resource id here, resolved against the row's context.
            tvStateDescription.text = context.getString(item.getName())

            // The click listener is replaced on every bind, so a reused row always reports the
            // option it currently shows.
            setOnClickListener { listener.onClick(item) }
        }
    }


    interface ViewHolderListener {
        fun onClick(option: EnumSelectOption)
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener) = SelectOptionHolder(inflateLayout(R.layout.vh_select_option, parent), listener)
    }
}
