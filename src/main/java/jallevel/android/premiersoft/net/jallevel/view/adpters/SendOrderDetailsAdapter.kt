/*
 * Shows a list of SendOrderItems in a RecyclerView, one SendOrderHolder per row, with all holders
 * sharing the listener passed in. Assigning dataSource swaps in the whole list and redraws every
 * row, and rows are then bound by position as RecyclerView asks for them.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SendOrderHolder

class SendOrderDetailsAdapter (private val listener: SendOrderHolder.ViewHolderListener) : RecyclerView.Adapter<SendOrderHolder>() {
    var dataSource: List<SendOrderItems> = emptyList()
        set(value) {
            field = value
            // Changing the contents of a list that is already assigned triggers no refresh; only
            // assigning dataSource redraws.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SendOrderHolder {
        return SendOrderHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: SendOrderHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount() = dataSource.size

    /**
     * Throws for a position outside 0 until dataSource.size; RecyclerView only asks for positions
     * below getItemCount.
     */
    private fun getItem(position: Int): SendOrderItems {
        return dataSource[position]
    }


}
