/*
 * Binds one order into a list row: the restaurant name, the creation date split into day number,
 * weekday phrase and short month name, and a status label with its colour. The status is converted
 * with toInt() and looked up with EnumOrderStatus.fromInt. The match supplies the colour resource
 * and a name id, which the listener turns into text. The same listener receives taps on the row,
 * and getInstance inflates vh_orders for each new holder.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumOrderStatus
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.vh_orders.view.*
import org.jetbrains.anko.textColor

class OrdersHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    /**
     * restaurant, createdAt and status must all be non-null, and the status must match an enum
     * value, or the !! calls throw during binding.
     */
    fun onBindViewHolder(order: Order) {
        with(itemView) {
            tv_restaurant_name.text = order.restaurant!!.name
            tvDayOfMonth.text = getDayOfMonth(order.createdAt!!)
            tv_restaurant_week.text = getWeek(order.createdAt!!)
            tvMonth.text = getMonth(order.createdAt!!)
            tv_status.textColor = ContextCompat.getColor(context, getColorStatus(order.status?.toInt()))
            tv_status.text = getStatus(order.status?.toInt())

            setOnClickListener { listener.onClickOrder(order) }
        }

    }

    /**
     * Each date helper builds a fresh Calendar from the date in the default time zone and locale;
     * an order made on a Tuesday gives the literal prefix plus the long weekday name, such as "Em
     * uma Tuesday" under an English locale.
     */
    private fun getWeek(createdAt: Date): String {
        val mCalendar = Calendar.getInstance()
        mCalendar.time = createdAt
        return "Em uma ${mCalendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())}"
    }

    private fun getDayOfMonth(date: Date): CharSequence? {
        val mCalendar = Calendar.getInstance()
        mCalendar.time = date
        return mCalendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    /**
     * For an order on 5 March under an English locale this gives "Mar", while getDayOfMonth gives
     * "5".
     */
    private fun getMonth(date: Date): CharSequence? {
        val mCalendar = Calendar.getInstance()
        mCalendar.time = date
        return mCalendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
    }


    private fun getColorStatus(status: Int?): Int {
        return EnumOrderStatus.fromInt(status!!)!!.color
    }

    private fun getStatus(status: Int?): String {
        return listener.getName(EnumOrderStatus.fromInt(status!!)!!.getName())
    }


    interface ViewHolderListener {
        fun onClickOrder(order: Order)
        fun getName(name: Int): String
    }


    companion object {
        fun getInstance(parent: ViewGroup, listener: OrdersHolder.ViewHolderListener) = OrdersHolder(inflateLayout(R.layout.vh_orders, parent), listener)
    }

}
