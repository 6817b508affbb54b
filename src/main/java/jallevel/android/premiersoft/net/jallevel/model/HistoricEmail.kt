/*
 * Gson maps the "email" JSON key to this list of email strings, which is empty by default.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HistoricEmail (
    @SerializedName("email") val email: ArrayList<String> = arrayListOf()

) : Serializable
