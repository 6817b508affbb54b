/*
 * Shows City rows in a RecyclerView; CityHolder creates each row with the shared listener and
 * binds the city at that position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.City
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CityHolder

class CityAdapter(val listener: CityHolder.ViewHolderListener) : RecyclerView.Adapter<CityHolder>() {


    /**
     * Each assignment swaps the whole list and calls notifyDataSetChanged, so every visible row
     * rebinds; an empty list shows no rows.
     */
    var dataSource: List<City> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityHolder {
        return CityHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: CityHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int): City {
        return dataSource[position]
    }

}
