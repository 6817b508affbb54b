/*
 * Groups Product entries under an id and title, mapped from the JSON keys id, title and items.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class Menus(
    @SerializedName("id")
    val id : Int,
    @SerializedName("title")
    val title : String,

    @SerializedName("items")
    val items : ArrayList<Product>
): Serializable
