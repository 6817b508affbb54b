/*
 * Lists CreditCard items in a RecyclerView; each row is a CreditCardHolder wired to the listener
 * passed in and bound to the card at its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CreditCardHolder

class CreditCardAdapter(val listener: CreditCardHolder.ViewHolderListener) : RecyclerView.Adapter<CreditCardHolder>() {


    /**
     * Setting it replaces the list and redraws all rows; for example, assigning a two-card list
     * makes getItemCount return 2 and binds positions 0 and 1.
     */
    var dataSource: List<CreditCard> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditCardHolder {
        return CreditCardHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: CreditCardHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int): CreditCard {
        return dataSource[position]
    }

}
