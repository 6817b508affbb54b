/*
 * Wraps the restaurant list under the JSON key favorites, empty by default, as a Serializable
 * value.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class RestaurantFavorite(
    @SerializedName("favorites") val favorites: List<Restaurant> = emptyList()
) : Serializable
