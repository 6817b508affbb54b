/*
 * Lists ItemOrders entries. Assigning dataSource swaps the list and redraws every row. Each row is
 * an OrderDetailsHolder made by its getInstance with the shared listener and filled by the
 * holder's onBindViewHolder with the entry at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OrderDetailsHolder

class OrderDetailsAdapter(private val listener: OrderDetailsHolder.ViewHolderListener) :
    RecyclerView.Adapter<OrderDetailsHolder>() {

    var dataSource = listOf<ItemOrders>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailsHolder {
        return OrderDetailsHolder.getInstance(parent,listener)
    }

    override fun onBindViewHolder(holder: OrderDetailsHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    /**
     * This is private, so outside code reads entries only through dataSource.
     */
    private fun getItem(position: Int) = dataSource[position]


}
