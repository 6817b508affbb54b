/*
 * Lists EnumSettingDetails values in a RecyclerView, building each row as a SettingDetailsHolder
 * that reports to the shared listener. Assigning dataSource redraws all rows at once, and binding
 * hands each holder the entry at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.EnumSettingDetails
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SettingDetailsHolder

class SettingDetailsAdapter(val listener: SettingDetailsHolder.ViewHolderListener) : RecyclerView.Adapter<SettingDetailsHolder>() {

    var dataSource: List<EnumSettingDetails> = emptyList()
        set(value) {
                field = value
                // Redraws the whole list rather than reporting which rows changed.
                notifyDataSetChanged()
         }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingDetailsHolder {
        return SettingDetailsHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: SettingDetailsHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

     /**
      * Public, so other code can read the entry at a position; it throws outside 0 until
      * dataSource.size.
      */
     fun getItem(position: Int) = dataSource[position]


}
