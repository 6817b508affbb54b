/*
 * Wraps the object under the JSON key search as a Serializable value.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Search(@SerializedName("search") val search: SearchDishesRestaurants) : Serializable
