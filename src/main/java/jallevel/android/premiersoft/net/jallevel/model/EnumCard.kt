/*
 * Maps card brands to drawable resources in two ways: each constant's integer id selects an icon
 * in the image getter, and getImage selects one from a brand string. For example, getImage("visa")
 * and VISA.image both give ic_visa.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

enum class EnumCard(val id: Int) {
    MASTER(3),
    VISA(4),
    HIPERCARD(5),
    CIELO(6),
    AMERICAN_EXPRESS(7),
    VR(8),
    AELO(9),
    HIPER(10),
    ;

    val image: Int
        get() = when (this.id) {
            MASTER.id -> R.drawable.ic_master
            VISA.id -> R.drawable.ic_visa
            HIPERCARD.id -> R.drawable.ic_hiper
            CIELO.id -> R.drawable.ic_elo
            AMERICAN_EXPRESS.id -> R.drawable.ic_american
            VR.id -> R.drawable.ic_vrmdpi
            AELO.id -> R.drawable.ic_alelo
            HIPER.id -> R.drawable.ic_hiper_1xhdpi
            else -> R.color.colorAccent
        }

    companion object {
        /**
         * Built once from values(), so ids must stay unique. fromInt(4) returns VISA, and
         * fromInt(2) returns null.
         */
        private val map = values().associateBy(EnumCard::id)
        fun fromInt(type: Int): EnumCard? = map[type]

        fun getImage(id: String) : Int{
            // The match is exact and case-sensitive, so "Visa" or an unlisted brand gets the
            // generic ic_cardhdpi icon.
            return when (id) {
                "mastercard" -> R.drawable.ic_master
                "hipercard" -> R.drawable.ic_hiper
                "amex" -> R.drawable.ic_american
                "visa" -> R.drawable.ic_visa
                "cielo" -> R.drawable.ic_elo
                else -> R.drawable.ic_cardhdpi
            }
        }
    }
}
