/*
 * Serializable weekly opening schedule holding one list of Item entries per day, looked up by
 * Calendar day-of-week number.
 */
package jallevel.android.premiersoft.net.jallevel.model

import java.io.Serializable
import java.util.ArrayList

data class TimeTable(
        var sunday: List<Item> = ArrayList(),
        var monday: List<Item> = ArrayList(),
        var tuesday: List<Item> = ArrayList(),
        var wednesday: List<Item> = ArrayList(),
        var thursday: List<Item> = ArrayList(),
        var friday: List<Item> = ArrayList(),
        var saturday: List<Item>
) : Serializable {

    // calendarDay uses the Calendar.DAY_OF_WEEK numbering (1 = Sunday ... 7 = Saturday)
    fun getTimetableItemsFor(calendarDay: Int, timeTable: TimeTable?): List<Item> {
        // Reads from the timeTable argument, not this instance; for example, calendarDay 4 returns
        // wednesday. Any value outside 1..7 returns an empty list, while a null timeTable with a
        // day in 1..7 throws NullPointerException.
        return when (calendarDay) {
            1 -> timeTable?.sunday!!
            2 -> timeTable?.monday!!
            3 -> timeTable?.tuesday!!
            4 -> timeTable?.wednesday!!
            5 -> timeTable?.thursday!!
            6 -> timeTable?.friday!!
            7 -> timeTable?.saturday!!
            else -> listOf()
        }
    }

    data class Item(val openAt: String?, val closeAt: String?): Serializable

}
