/*
 * Fills one row with a City's name and reports taps on the row to a listener. It reuses the
 * vh_state layout, so the name goes into the tvStateDescription view.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.City
import kotlinx.android.synthetic.main.vh_state.view.*
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CityHolder (itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    companion object {

        fun getInstance(parent: ViewGroup, listener: ViewHolderListener):CityHolder{
            return  CityHolder(inflateLayout(R.layout.vh_state,parent),listener)
        }
    }


    fun onBindViewHolder(city: City){
        itemView.apply {
            tvStateDescription.text = city.name
            // The tap target is the whole row, set again on each bind so a recycled row reports
            // the City it now shows.
            setOnClickListener {
                listener.onClick(city)
            }

        }
    }

    private fun getWeek(createdAt: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = createdAt
        return "Em uma " + calendar.getDisplayName(
            Calendar.DAY_OF_WEEK,
            Calendar.LONG, Locale.getDefault()
        )
    }



    /**
     * Implemented by whoever shows the city list to learn which City was tapped.
     */
    interface ViewHolderListener{
        fun onClick(city: City)
    }
}
