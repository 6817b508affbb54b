/*
 * A named group of ingredient options; Gson fills ingredients from the JSON "options" key, and the
 * list may be null.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class IngredientSection(

    @SerializedName("guid")
    val guid: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("options")
    val ingredients: ArrayList<Ingredient>?

) : Serializable
