/*
 * Lists EnumCard values in a RecyclerView as TypeCardHolder rows, all reporting to the same
 * listener. Assigning dataSource redraws the whole list, and each holder is bound with the card at
 * its row position.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.EnumCard
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.TypeCardHolder

class TypeCardAdapter(val listener: TypeCardHolder.ViewHolderListener) : RecyclerView.Adapter<TypeCardHolder>() {

    var dataSource: List<EnumCard> = emptyList()
    set(value){
        field = value
        notifyDataSetChanged()
    }

    fun update(){
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeCardHolder {
        return TypeCardHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: TypeCardHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))

    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

     /**
      * Throws for a position outside 0 until dataSource.size.
      */
     fun getItem(position: Int): EnumCard {
        return dataSource.get(position)
    }
}
