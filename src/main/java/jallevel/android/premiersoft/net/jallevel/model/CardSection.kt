/*
 * A named group of cards read from JSON by Gson, with card_list mapped to cards; cards is var so
 * the list can be replaced.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class CardSection(
        @SerializedName("guid")
        val guid: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("card_list")
        var cards: ArrayList<Card>
) : Serializable
