/*
 * Lists Order entries. Assigning dataSource swaps the list and redraws every row. Each row is an
 * OrdersHolder built by its getInstance with the shared listener and filled by the holder's
 * onBindViewHolder with the Order at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OrdersHolder

class OrdersAdapter(val listener: OrdersHolder.ViewHolderListener) :
    RecyclerView.Adapter<OrdersHolder>() {

    var dataSource = listOf<Order>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersHolder {
        return OrdersHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: OrdersHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    /**
     * This is public, so outside callers can read the Order at a position; an index outside 0
     * until getItemCount throws.
     */
    fun getItem(position: Int): Order {
        return dataSource[position]
    }


}
