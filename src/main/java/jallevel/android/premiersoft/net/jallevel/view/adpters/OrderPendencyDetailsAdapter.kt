/*
 * Shows ItemOrders entries as rows with no listener. Assigning dataSource redraws every row.
 * onCreateViewHolder inflates vh_send_orders, and the nested ViewHolder writes the quantity, title
 * and formatted price into three TextViews.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

class OrderPendencyDetailsAdapter : RecyclerView.Adapter<OrderPendencyDetailsAdapter.ViewHolder>() {

    var dataSource = listOf<ItemOrders>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(dataSource[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.vh_send_orders, parent, false))
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each TextView is looked up again on every bind. For example, quantity 2 shows "2 X ". A
         * null item sets the name text to null, and a null finalPrice is formatted as 0f.
         */
        fun bindView(itemOrders: ItemOrders) {
            with(itemView){
                findViewById<TextView>(R.id.text_qtd).text = "${itemOrders.quantity} X "
                findViewById<TextView>(R.id.text_name).text = itemOrders.item?.title
                findViewById<TextView>(R.id.text_value).text = FormatHelper.formatPrice(itemOrders.finalPrice ?: 0f)
            }

        }
    }

}
