/*
 * A holder that only shows the vh_send_orders layout: it has no bind method, listener or state,
 * and getInstance inflates it against the parent.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup

import jallevel.android.premiersoft.net.jallevel.R

class OrderPendencyHolder(itemView: View): BaseViewHolder(itemView) {


    companion object {

        fun getInstance(parent: ViewGroup): OrderPendencyHolder {
            return OrderPendencyHolder(inflateLayout(R.layout.vh_send_orders, parent))
        }
    }
}
