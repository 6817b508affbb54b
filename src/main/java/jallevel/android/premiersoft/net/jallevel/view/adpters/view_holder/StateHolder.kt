/*
 * Renders a State as a vh_state row with its name and forwards taps to the listener with that same
 * State object. getWeek turns a Date into a weekday phrase in the device's default locale.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.State

import java.util.Calendar
import java.util.Date
import java.util.Locale

class StateHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(state: State) {
        itemView.run {
            itemView.findViewById<TextView>(R.id.tvStateDescription).text = state.name
            // The click closure captures the bound state. Rebinding a recycled row replaces the
            // listener with one for the new item.
            setOnClickListener {
                listener.onClickState(state)
            }
        }
    }

    private fun getWeek(createdAt: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = createdAt
        // Calendar gives the LONG day-of-week name in the default locale, and the literal text is
        // placed before it.
        return "Em uma " + calendar.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG, Locale.getDefault()
        )
    }

    interface ViewHolderListener {
        fun onClickState(state: State)
        fun getName(name: Int): String
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): StateHolder {
            return StateHolder(BaseViewHolder.inflateLayout(R.layout.vh_state, parent), listener)
        }
    }
}
