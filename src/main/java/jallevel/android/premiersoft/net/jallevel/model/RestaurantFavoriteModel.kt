/*
 * Reads the favorites JSON list into a mutable ArrayList, with no default value.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

data class RestaurantFavoriteModel(@SerializedName("favorites") val data: ArrayList<Restaurant>)
