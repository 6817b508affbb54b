/*
 * Wraps the JSON cities array so Gson can read a whole city list.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CityModel(

        @SerializedName("cities")
        val cities: List<City>

) : Serializable
