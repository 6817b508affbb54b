/*
 * Lists Product entries. Assigning dataSource swaps the list and redraws every row. Each row is a
 * DishesHolder built by its getInstance with the shared listener and filled by the holder's
 * onBindViewHolder with the Product at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.DishesHolder

class ProductsAdapter(private val listener: DishesHolder.ViewHolderListener) :
    RecyclerView.Adapter<DishesHolder>() {

    var dataSource: List<Product> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DishesHolder {
        return DishesHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: DishesHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    /**
     * This is public, so callers can read the Product behind a position; an index outside 0 until
     * getItemCount throws.
     */
    fun getItem(position: Int): Product = dataSource[position]


}
