/*
 * Gson-mapped error body carrying only the display_message text.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MessageError(
    @SerializedName("display_message")
    var displayMessage: String = ""
) : Serializable
