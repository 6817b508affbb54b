/*
 * Pairs a menu title with the Restaurant it belongs to, read from JSON through Gson field names
 * and serializable as a whole.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.Restaurant

import java.io.Serializable

data class Menu (
    @SerializedName("title")
    val title: String,
    @SerializedName("restaurant")
    val restaurant: Restaurant
): Serializable
