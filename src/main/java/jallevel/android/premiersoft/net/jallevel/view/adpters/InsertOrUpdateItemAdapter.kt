/*
 * Shows Complement entries in a RecyclerView. setList replaces the adapter's own list and redraws
 * it. Every row, whatever its position, is built by InsertOrUpdateItemHolder.getInstance with the
 * shared listener and is bound to the Complement at that position. The nested holder classes each
 * inflate a layout through BaseViewHolder.inflateLayout.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.menu.Complement
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.BaseViewHolder
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.InsertOrUpdateItemHolder

class InsertOrUpdateItemAdapter(private val listener: InsertOrUpdateItemHolder.ViewHolderListener) : RecyclerView.Adapter<InsertOrUpdateItemHolder>() {


    /**
     * The adapter owns this list: setList copies entries into it, so later structural changes to
     * the caller's list do not reach the rows.
     */
    private var list = arrayListOf<Complement>()
    private val typeHeader = 1
    private val typeOrderHeader = 2
    private val typeQuantitative = 3
    private val typeOption = 4

    /**
     * It clears before adding, so each call replaces the rows rather than appending to them; an
     * empty argument leaves zero rows.
     */
    fun setList(complements: List<Complement>) {
        list.clear()
        list.addAll(complements)
        notifyDataSetChanged()
    }

    /**
     * viewType is not consulted, so every row gets the same holder kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsertOrUpdateItemHolder {
        return InsertOrUpdateItemHolder.getInstance(parent,listener)
    }


    override fun onBindViewHolder(holder: InsertOrUpdateItemHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private fun getItem(position: Int) = list[position]


    /**
     * Built through getInstance, which inflates listitem_restaurant_item against parent.
     */
    class HeaderHolder(itemView: View) : BaseViewHolder(itemView) {

        companion object {

            fun getInstance(parent: ViewGroup): HeaderHolder {
                return HeaderHolder(BaseViewHolder.inflateLayout(
                    R.layout.listitem_restaurant_item,
                    parent
                ))
            }
        }
    }
    /**
     * It inflates the same listitem_restaurant_item layout as HeaderHolder, so the two differ only
     * in their class.
     */
    class QuantitativeHolder(itemView: View) : BaseViewHolder(itemView) {

        companion object {

            fun getInstance(parent: ViewGroup): QuantitativeHolder {
                return QuantitativeHolder(BaseViewHolder.inflateLayout(
                    R.layout.listitem_restaurant_item,
                    parent
                ))
            }
        }
    }

    /**
     * This is the only nested holder with a layout of its own,
     * vh_sub_item_insert_or_update_item_optativo.
     */
    class OptionalHolder(itemView: View) : BaseViewHolder(itemView) {

        companion object {

            fun getInstance(parent: ViewGroup): OptionalHolder {
                return OptionalHolder(
                    BaseViewHolder.inflateLayout(R.layout.vh_sub_item_insert_or_update_item_optativo, parent))
            }

        }
    }
}
