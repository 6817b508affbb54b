/*
 * Holds one question and its answer parsed by Gson, plus an isSelected flag read from the same
 * JSON.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

data class Faq(
    @SerializedName("isSelected")
    val isSelected: Boolean,

    @SerializedName("question")
    val question: String,

    @SerializedName("answer")
    val answer: String
)
