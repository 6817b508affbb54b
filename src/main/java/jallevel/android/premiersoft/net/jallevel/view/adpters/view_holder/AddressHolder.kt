/*
 * Fills a row built from vh_address with one Address and reports taps to a listener. The edit flag
 * decides which control the row shows: a delete icon while editing, or a radio button for the main
 * address otherwise. Both click listeners are set again on every bind.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Address
import kotlinx.android.synthetic.main.vh_address.view.*

class AddressHolder (itemView: View, val listener:ViewHolderListener) : BaseViewHolder(itemView) {

    companion object {

        fun getInstance(parent: ViewGroup, listener: ViewHolderListener):AddressHolder{
            return  AddressHolder(inflateLayout(R.layout.vh_address,parent),listener)
        }
    }


    // Called on every bind, so each view is set in both branches to clear state left by the
    // previous address.
    fun onBindViewHolder(address: Address,edit: Boolean){
        itemView.apply {
            tvAddAddress.text = address.street
            tvNumber.text = address.number
            tvDistrict.text = address.district
            tvAlias.text = address.alias
            // City "A" and state "B" show as "A/B".
            tvCityState.text = "${address.city}/${address.state}"

            if (edit){
                imgDelete.visibility = View.VISIBLE
                rbMain.visibility = View.GONE
            }else{
                imgDelete.visibility = View.GONE
                rbMain.visibility = View.VISIBLE
                // Only outside edit mode is the radio button synced to address.main; while hidden
                // it keeps its last value.
                rbMain.isChecked = address.main

            }

            // Set again on each bind so a recycled row reports its current address, not an earlier
            // one.
            imgDelete.setOnClickListener{
                listener.onClickDelete(address)
            }

            rbMain.setOnClickListener{
                // Only this row's button is checked here; other rows change only when they are
                // rebound.
                rbMain.isChecked=true
                listener.onClick(address)
            }

        }
    }



    // Implemented by whoever owns the list to handle choosing a main address and deleting one.
    interface ViewHolderListener{
        fun onClick(address: Address)
        fun onClickDelete(address:Address)
    }
}
