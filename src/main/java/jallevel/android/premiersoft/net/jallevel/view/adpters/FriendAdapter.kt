/*
 * Shows a fixed list of UserFriend rows through FriendHolder. The list is set once in the
 * constructor and has no setter, so showing other friends takes a new adapter.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserFriend
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.FriendHolder

class FriendAdapter(val dataSource : List<UserFriend>,  val listener: FriendHolder.ViewHolderListener) :
    RecyclerView.Adapter<FriendHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        return FriendHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        // Passes the row's position to the holder's bind method along with the friend.
        holder.onBindViewHolder(getItem(position), position)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    fun getItem(position: Int) : UserFriend {
        return  dataSource[position]
    }

}
