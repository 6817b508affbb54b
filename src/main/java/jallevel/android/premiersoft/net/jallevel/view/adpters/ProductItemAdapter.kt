/*
 * Lists SendOrderItems entries. Assigning dataSource swaps the list and redraws every row. Each
 * row is a ProductItemHolder made by its getInstance with the shared listener and filled by the
 * holder's onBindViewHolder with the entry at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.ProductItemHolder

class ProductItemAdapter(private val listener: ProductItemHolder.ViewHolderListener) :
    RecyclerView.Adapter<ProductItemHolder>() {

    /**
     * Only assigning a new list triggers a redraw; edits inside the current list do not.
     */
    var dataSource = listOf<SendOrderItems>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductItemHolder {
        return ProductItemHolder.getInstance(parent,listener)
    }

    override fun onBindViewHolder(holder: ProductItemHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    private fun getItem(position: Int) = dataSource[position]


}
