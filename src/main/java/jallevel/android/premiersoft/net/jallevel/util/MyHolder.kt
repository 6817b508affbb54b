package jallevel.android.premiersoft.net.jallevel.util

import android.view.View
import android.view.ViewGroup
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.BaseViewHolder
import kotlinx.android.synthetic.main.vh_state.view.*

class MyHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    companion object {

        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): MyHolder {
            // Reuses the state row layout, so each saved e-mail renders in the same single text
            // view.
            val view = inflateLayout(R.layout.vh_state, parent)
            return MyHolder(view, listener)
        }
    }


    fun onBindViewHolder(email: String) {
        itemView.apply {
            tvStateDescription.text = email
            // The whole row is clickable and reports the e-mail it shows.
            setOnClickListener {
                listener.onClick(email)
            }
        }
    }


    interface ViewHolderListener {
        fun onClick(email: String)
    }
}
