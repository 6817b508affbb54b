/*
 * Gson-mapped chat or status message; SerializedName fixes the JSON keys, and user is required
 * while message may be null.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Message(
    @SerializedName("message")
    val message: String? = "",
    @SerializedName("display_message")
    var displayMessage: String = "",
    @SerializedName("user")
    val user: Boolean
) : Serializable
