/*
 * Groups complement items under one title with a mutable pizza flag. The item entries keep mutable
 * quantities, so selections change inside this list.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class MenuComplement(

    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,

    @SerializedName("pizza")
    var pizza: Boolean,

    @SerializedName("items")
    val items : ArrayList<ItemsMenuComplement>

): Serializable
