/*
 * Lists the states of an order, each with an integer id. Each state maps to a string resource for
 * its label and a color resource for display. Numeric status values come back to a constant
 * through fromInt.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

enum class EnumOrderStatus(val id: Int) {
    NONE(0),
    PENDING(1),
    WAITING_FOR_CONFIRMATION(2),
    PREPARING(3),
    OUT_FOR_DELIVERY(4),
    DELIVERED(5),
    CANCELED(6);

    /**
     * Branches compare ids rather than constants, so if two constants shared an id, both would
     * take the first matching branch.
     */
    fun getName(): Int {
        return when (this.id) {
            NONE.id -> R.string.none
            PENDING.id -> R.string.pending
            WAITING_FOR_CONFIRMATION.id -> R.string.waiting_for_confirmation
            PREPARING.id -> R.string.preparing
            OUT_FOR_DELIVERY.id -> R.string.out_for_delivery
            DELIVERED.id -> R.string.delivered
            CANCELED.id -> R.string.canceled
            else -> R.string.none
        }
    }

    /**
     * Returns a resource id. WAITING_FOR_CONFIRMATION, PREPARING and OUT_FOR_DELIVERY share one
     * amber color, and NONE, PENDING and CANCELED share dark3.
     */
    val color: Int get() {
        return when (this.id) {
            NONE.id -> R.color.dark3
            PENDING.id -> R.color.dark3
            WAITING_FOR_CONFIRMATION.id -> R.color.md_amber_A700
            PREPARING.id -> R.color.md_amber_A700
            OUT_FOR_DELIVERY.id -> R.color.md_amber_A700
            DELIVERED.id -> R.color.colorFourth
            CANCELED.id -> R.color.dark3
            else -> R.color.dark3
        }
    }

    companion object {
        /**
         * Any id outside 0 to 6 gives null rather than NONE, so callers must handle a missing
         * status. For example, fromInt(7) is null.
         */
        private val map = values().associateBy(EnumOrderStatus::id)
        fun fromInt(type: Int): EnumOrderStatus? = map[type]
    }
}
