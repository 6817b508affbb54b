package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import java.io.Serializable

data class Restaurant(
        @SerializedName("id")
        val guid: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("telephone")
        val phone: String? = "",
        @SerializedName("description")
        val description: String = "",
        @SerializedName("distance")
        val distance: Float = 0f,
        @SerializedName("grade")
        val grade: Float? = 0f,
        @SerializedName("open")
        val open: Boolean = false,
        @SerializedName("value")
        val priceScaleValue: Int = 0,
        @SerializedName("logo")
        val logo: String = "",
        @SerializedName("favorite")
        var isFavorite: Boolean = false,
        @SerializedName("shipment")
        val deliveryPrice: Float? = null,

        @SerializedName("cuisines")
        val cuisines: List<Cuisines> = arrayListOf(),

        @SerializedName("rangeIn")
        val rangeIn: Int = 0,
        @SerializedName("rating")
        val rating: Float? = null,
        @SerializedName("minTime")
        val minTime: Int = 0,
        @SerializedName("maxTime")
        val maxTime: Int = 0,

        @SerializedName("timeTable")
        val timeTable: TimeTable = TimeTable(arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf(), arrayListOf())
) : Serializable {

    fun getTime(withSuffix: Boolean = true): String {
        return if (minTime > 0 && maxTime > 0) {
            var str = "$minTime - $maxTime"
            if (withSuffix) {
                str += " min"
            }
            str
        } else ""

    }

    val distanceKm get() = FormatHelper.formatFloat(distance) + " km"

    val deliveryPriceFormat get() = deliveryPrice?.let { FormatHelper.formatPrice(deliveryPrice) }.orEmpty()

    val ratingFormat get() = rating?.let { FormatHelper.formatFloat(rating) }.orEmpty()
    val priceRangeString get() = "$".repeat(priceScaleValue)

    val firstCuisine: String get() {
        if (cuisines.isNotEmpty()) {
            val cuisine = cuisines.first().description
            if (cuisine?.isNotEmpty() == true) {
                return cuisine.capitalize()
            }
        }
        return ""
    }
}
