/*
 * Lists EnumSelectOption values. Assigning dataSource swaps the list and redraws every row. Each
 * row is a SelectOptionHolder built by its getInstance with the adapter's listener and filled by
 * the holder's onBindViewHolder with the option at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.EnumSelectOption
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SelectOptionHolder

class SelectOptionAdapter(val listener: SelectOptionHolder.ViewHolderListener) :
    RecyclerView.Adapter<SelectOptionHolder>() {

    /**
     * Assigning a new list is the only step that triggers a redraw; an empty list shows zero rows.
     */
    var dataSource = listOf<EnumSelectOption>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectOptionHolder {
        return SelectOptionHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: SelectOptionHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    fun getItem(position: Int): EnumSelectOption {
        return dataSource[position]
    }


}
