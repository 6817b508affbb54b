package jallevel.android.premiersoft.net.jallevel.util

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of HistoricFragment: one saved e-mail each. The list is fixed when the adapter is built.
 */
class MyAdapter(val dataSource: List<String>, val listener: MyHolder.ViewHolderListener) :
    RecyclerView.Adapter<MyHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        return MyHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int): String {
        return dataSource[position]
    }

}
