/*
 * Binds ICuisines.Cuisines entries to CuisinesHolder rows in a RecyclerView, with every row
 * sharing one listener.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CuisinesHolder

class CuisinesAdapter(val listener: CuisinesHolder.ViewHolderListener) : RecyclerView.Adapter<CuisinesHolder>() {



    /**
     * Replaced as a whole; notifyDataSetChanged then rebinds every row.
     */
    var dataSource: List<ICuisines.Cuisines> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CuisinesHolder {
        return CuisinesHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: CuisinesHolder, position: Int) {
        // Indexes dataSource directly because this adapter has no getItem helper; RecyclerView
        // supplies positions below getItemCount.
        holder.onBindViewHolder(dataSource[position])
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

}
