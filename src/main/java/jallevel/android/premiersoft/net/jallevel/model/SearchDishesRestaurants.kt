/*
 * Gson-mapped search response holding matching restaurants and dishes; the JSON key dishes fills
 * products, and both lists default to empty.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable
import java.util.ArrayList

data class SearchDishesRestaurants(
    @SerializedName("restaurants")
    val restaurants: ArrayList<Restaurant> = arrayListOf(),
    @SerializedName("dishes")
    val products: ArrayList<Product> = arrayListOf()
) : Serializable
