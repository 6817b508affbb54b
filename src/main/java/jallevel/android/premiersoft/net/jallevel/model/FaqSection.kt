/*
 * Groups Faq items under a title; Gson fills items from the JSON key questions.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

data class FaqSection(
    @SerializedName("title")
    val title: String,

    @SerializedName("questions")
    val items: ArrayList<Faq>
)
