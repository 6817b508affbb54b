/*
 * Gson-mapped rating summary; totalRatings comes from the JSON and is not computed from the
 * ratings list.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RatingRestaurant(
        @SerializedName("totalRatings")
        val totalRatings: Int,
        @SerializedName("ratings")
        var ratings: ArrayList<Rating>
): Serializable
