/*
 * Restaurant details read from JSON: card brands, weekly timetable, promoted products and menus.
 * productSection turns promotions and menus into display sections. nextOpeningHour picks today's
 * timetable entries by weekday and builds an opening-time text.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.TimeTable
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

import java.io.Serializable
import java.util.Calendar
import java.util.Date

data class RestaurantDetail(

    @SerializedName("payments") val payments: ArrayList<CardBrand>,
    @SerializedName("timeTable") val timeTable: TimeTable,
    @SerializedName("menuPromotion") val menuPromotion: ArrayList<Product>,
    @SerializedName("menus") val menus: ArrayList<Menus>,
    @SerializedName("restaurant") val restaurant: Restaurant

): Serializable {

    /**
     * Rebuilt on every read. The promotions section, with id 0 and isSellerOff true, comes first
     * and only when menuPromotion is non-empty. It is followed by one section per menu, in order.
     */
    val productSection get() = ArrayList<ProductSection>().apply {
        if(menuPromotion.size > 0) add(ProductSection(0, "Promoções", menuPromotion, true))
        menus.forEach { item -> add(ProductSection(item.id, item.title, item.items, false)) }
    }

    fun nextOpeningHour(): String {
        val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

        return  when (dayOfWeek) {
            Calendar.SUNDAY -> returnFormat(this.timeTable.sunday)
            Calendar.MONDAY -> getNextHour(timeTable?.monday!!)
            Calendar.TUESDAY -> returnFormat(this.timeTable.tuesday)
            Calendar.WEDNESDAY -> getNextHour(timeTable?.wednesday!!)
            Calendar.THURSDAY -> getNextHour(timeTable?.thursday!!)
            Calendar.FRIDAY -> getNextHour(timeTable?.friday!!)
            Calendar.SATURDAY -> getNextHour(timeTable?.saturday!!)
            else -> ""
        }
    }

    /**
     * Keeps the last entry whose opening hour is at or after the current hour, comparing whole
     * hours only. If none qualifies the result is empty, and an empty list gives the
     * not-open-today text.
     */
    private fun getNextHour(items: List<TimeTable.Item>): String {
        var response = ""
        val currentTime = Date()
        items.forEach { item ->
            val hourTemp = FormatHelper.parseTodayDateTime(item.openAt)
            if(hourTemp.hours >= currentTime.hours){
                response = "Abre às ${item.openAt}"
            }
        }
        return if(items.isEmpty()) "Não abre hoje" else response
    }

    private fun returnFormat(item: List<TimeTable.Item>?):String{
        return ""
    }
}
