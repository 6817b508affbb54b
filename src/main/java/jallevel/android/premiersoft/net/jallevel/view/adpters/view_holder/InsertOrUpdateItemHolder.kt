/*
 * Binds one complement group into a list row: the group title, a min/max hint, a "selected/max"
 * counter, and one child row per menu option. A group whose isQuantitativeRequired or
 * isQuantitativeNotRequired flag is set gets a +/- stepper for each option; any other group gets a
 * radio button for each option. Clicks change ItemsMenuComplement.quantity directly and then call
 * the ViewHolderListener. The holder does not redraw its own counts after a click, so the shown
 * numbers and prices change only when onBindViewHolder runs again. Instances come from
 * getInstance, which passes the vh_insert_or_update_item layout to inflateLayout.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.menu.Complement
import jallevel.android.premiersoft.net.jallevel.model.menu.ItemsMenuComplement
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

class InsertOrUpdateItemHolder(itemView: View, val listener: ViewHolderListener): BaseViewHolder(itemView) {

    /**
     * Callbacks for the row. Each stepper or radio callback runs after the option's quantity has
     * already been changed, so the receiver sees the new value.
     */
    interface ViewHolderListener {
        fun onItemClick(item: Complement)
        fun onQuantitativeClick(itemMenu: ItemsMenuComplement, item: Complement)
        fun onOptionalClick(itemMenu: ItemsMenuComplement, item: Complement)
    }

    /**
     * The container is cleared first because a reused holder would otherwise keep the option rows
     * from its earlier bind. setMinAndMaxItem runs before the loop because the per-option builders
     * may then overwrite the tvMinMax text and header visibility.
     */
    fun onBindViewHolder(item: Complement){
        itemView.findViewById<TextView>(R.id.tvTitle).text = item.menu.title

        itemView.findViewById<LinearLayout>(R.id.sub_item_container).removeAllViews()
        setMinAndMaxItem(itemView, item)

        for (itemMenu in item.menu.items){
            // The branch depends only on the group flags, so every option in a group gets the same
            // kind of row.
            if (item.isQuantitativeRequired || item.isQuantitativeNotRequired){
                itemView.findViewById<LinearLayout>(R.id.sub_item_container)
                    .addView(getViewQuantitative(itemView, itemMenu, item))
            } else {
                itemView.findViewById<LinearLayout>(R.id.sub_item_container)
                    .addView(getViewOptional(itemView, itemMenu, item))
            }
        }


        itemView.setOnClickListener {
            listener.onItemClick(item)
        }
    }


    /**
     * Sums the quantities of all options in the group for the counter. For example, quantities 1,
     * 2 and 0 with max 5 show "3/5". With min 0 the hint reads "Escolha até 5 opções"; with min 1
     * it reads "Escolha de 1 à 5".
     */
    private fun setMinAndMaxItem(itemView: View, item: Complement) {
        var total :Int = 0
        for (menu in item.menu.items){
            total += menu.quantity
        }
        if (item.min == 0){
            itemView.findViewById<TextView>(R.id.tvMinMax).text = "Escolha até ${item.max} opções"
        } else {
            itemView.findViewById<TextView>(R.id.tvMinMax).text = "Escolha de ${item.min} à ${item.max}"
        }
        itemView.findViewById<TextView>(R.id.tvMinMaxSelected).text = "$total/${item.max}"

    }


    /**
     * For an isOptional group this also rewrites the header on every call, which shows the
     * required block and hides the counter. Repeating it once per option gives the same result
     * each time.
     */
    private fun getViewOptional(itemView: View, itemMenu: ItemsMenuComplement, item: Complement): View {
        if (item.isOptional){
            itemView.findViewById<TextView>(R.id.tvMinMax).text = " Escolha uma opção."
            itemView.findViewById<LinearLayout>(R.id.llRequerid).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.llMinMaxSelected).visibility = View.INVISIBLE
        }
        val view = LayoutInflater.from(itemView.context).inflate(R.layout.vh_sub_item_insert_or_update_item_optativo,
            itemView.findViewById<LinearLayout>(R.id.container), false) as RelativeLayout
        view.findViewById<TextView>(R.id.tvOptativoDescription).text = itemMenu.title
        view.findViewById<TextView>(R.id.tvOptativoPrice).text = FormatHelper.formatPrice(itemMenu.price)
        // The radio is checked when the option already has a quantity of 1 or more.
        view.findViewById<RadioButton>(R.id.radio).isChecked = itemMenu.quantity >= 1
        view.findViewById<RadioButton>(R.id.radio).setOnClickListener {
            view.removeAllViews()
            view.invalidate()
            // The click sets only this option to 1. Any change to the group's other options is
            // left to the listener.
            itemMenu.quantity = 1
            listener.onOptionalClick(itemMenu, item)
        }
        return view
    }

    private fun getViewQuantitative(itemView: View, itemMenu: ItemsMenuComplement, item: Complement): View {

        // For a not-required quantitative group this hides the required block, shows the counter,
        // and replaces the hint set in setMinAndMaxItem.
        if (item.isQuantitativeNotRequired){
            itemView.findViewById<TextView>(R.id.tvMinMax).text = " Escolha até ${item.max} "+ "opções."
            itemView.findViewById<LinearLayout>(R.id.llRequerid).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.llMinMaxSelected).visibility = View.VISIBLE
        }

        val view = LayoutInflater.from(itemView.context).inflate(R.layout.vh_sub_item_insert_or_update_item_quantitativo,
            itemView.findViewById<LinearLayout>(R.id.container), false) as LinearLayout

        // This builds the stepper row, filling in visibility, text and price before the click
        // handlers are attached.
        setQuantity(itemMenu, view)
        setDescription(view, itemMenu)
        setPrice(item, view, itemMenu)
        view.findViewById<TextView>(R.id.tvQuantitativoQuantity).text = itemMenu.quantity.toString()
        listenerDecrement(view, itemMenu, item)
        listenerIncrement(view, itemMenu, item)

        return view
    }

    private fun setDescription(view: LinearLayout, itemMenu: ItemsMenuComplement) {
        view.findViewById<TextView>(R.id.tvDescription).text = itemMenu.title
        itemMenu.description?.let {
            view.findViewById<TextView>(R.id.tvSubDescription).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvSubDescription).text = it
        }
    }

    /**
     * At quantity 0 the minus button is hidden and made unclickable. Otherwise it is shown along
     * with the quantity text, while the 0 branch leaves that text's visibility as the layout
     * defines it.
     */
    private fun setQuantity(itemMenu: ItemsMenuComplement, view: LinearLayout) {
        if (itemMenu.quantity == 0) {
            view.findViewById<ImageButton>(R.id.button_minus).visibility = View.INVISIBLE
            view.findViewById<ImageButton>(R.id.button_minus).isClickable = false
        } else{
            view.findViewById<ImageButton>(R.id.button_minus).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvQuantitativoQuantity).visibility = View.VISIBLE
            view.findViewById<ImageButton>(R.id.button_minus).isClickable = true
        }
    }

    /**
     * For a pizza menu with more than one unit selected, each option's price is divided by the
     * group total. For example, a price of 40 with quantities 2 and 2 gives a total of 4, so the
     * row shows the formatted value of 10.0. Otherwise the full price is shown.
     */
    private fun setPrice(item: Complement, view: LinearLayout, itemMenu: ItemsMenuComplement){
        var total = 0
        for (menu in item.menu.items){
            total += menu.quantity
        }
        if (item.menu.pizza && total > 1) {
            view.findViewById<TextView>(R.id.tvPrice).text = FormatHelper.formatPrice(itemMenu.price.toFloat()/total)
        } else {
            view.findViewById<TextView>(R.id.tvPrice).text = FormatHelper.formatPrice(itemMenu.price)}
                    }

    private fun listenerIncrement(
        view: LinearLayout, itemMenu: ItemsMenuComplement, item: Complement) {
        view.findViewById<ImageButton>(R.id.button_add).setOnClickListener {
            // The group total is recomputed at click time from every option. If the total already
            // equals max, for example 3 of 3, the tap does nothing and the listener is not called.
            var total = 0
            for (menu in item.menu.items) {
                total += menu.quantity
            }
            if (total < item.max) {
                itemMenu.quantity += 1
                listener.onQuantitativeClick(itemMenu, item)
            }
        }
    }

     private fun listenerDecrement(view: LinearLayout, itemMenu: ItemsMenuComplement, item: Complement) {
        view.findViewById<ImageButton>(R.id.button_minus).setOnClickListener {
            // Quantity stops at 0, and no callback fires when it is already 0.
            if (itemMenu.quantity > 0) {
                itemMenu.quantity -= 1
                listener.onQuantitativeClick(itemMenu, item)
        }}
    }

    companion object {
        /**
         * Builds a holder from the vh_insert_or_update_item layout inflated against the parent.
         */
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): InsertOrUpdateItemHolder {
            return InsertOrUpdateItemHolder(inflateLayout(R.layout.vh_insert_or_update_item, parent), listener)
        }
    }
}
