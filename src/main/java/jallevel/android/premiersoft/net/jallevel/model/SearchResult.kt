/*
 * Gson-mapped search result pairing restaurants and products under JSON keys of the same names,
 * with no defaults for either list.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable
import java.util.ArrayList

data class SearchResult(
    @SerializedName("restaurants")
    val restaurants: ArrayList<Restaurant>,
    @SerializedName("products")
    val products: ArrayList<Product>
) : Serializable
