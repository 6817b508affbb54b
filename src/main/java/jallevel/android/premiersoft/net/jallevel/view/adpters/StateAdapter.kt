/*
 * Lists State items in a RecyclerView through StateHolder rows that share one listener. A new list
 * must be assigned to dataSource, which redraws every row; binding passes each holder the State at
 * its position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.StateHolder

class StateAdapter(val listener: StateHolder.ViewHolderListener) : RecyclerView.Adapter<StateHolder>() {

    var dataSource: List<State> = emptyList()
        set(value) {
                field = value
                notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateHolder {
        return StateHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: StateHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

     /**
      * Throws for a position outside 0 until dataSource.size.
      */
     fun getItem(position: Int) = dataSource[position]


}
