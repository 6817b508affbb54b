/*
 * Feeds a RecyclerView with IHighlight.Highlight rows. A caller assigns dataSource, and the setter
 * stores the list and redraws every row. Each row is built by HighlightHolder.getInstance with the
 * adapter's listener and filled through the holder's onBindViewHolder.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.HighlightHolder

class HighlightAdapter(val listener: HighlightHolder.ViewHolderListener) :
    RecyclerView.Adapter<HighlightHolder>() {

    /**
     * Only assigning a new list refreshes the screen; changes made inside the current list stay
     * hidden until the next assignment.
     */
    var dataSource = listOf<IHighlight.Highlight>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HighlightHolder {
        return HighlightHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: HighlightHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    fun getItem(position: Int): IHighlight.Highlight {
        return dataSource[position]
    }


}
