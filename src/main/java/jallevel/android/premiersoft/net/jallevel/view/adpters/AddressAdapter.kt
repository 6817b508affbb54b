/*
 * Feeds a RecyclerView with address rows, each built by AddressHolder and given the listener
 * passed in here. Replacing dataSource redraws the whole list, and every bind also passes the
 * current isEdit flag to the holder.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.AddressHolder

class AddressAdapter(val listener: AddressHolder.ViewHolderListener) : RecyclerView.Adapter<AddressHolder>() {


    var dataSource: List<Address> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Read only at bind time; changing it does not notify the adapter, so visible rows show the
     * new mode only after a rebind or a new dataSource.
     */
    var isEdit = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        return AddressHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        holder.onBindViewHolder(getItem(position), isEdit)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int): Address {
        return dataSource[position]
    }

}
