/*
 * Wraps an optional nested User together with its own id, name and email, which Gson maps from the
 * keys shown.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserFriend(
    @SerializedName("user")
    val user: User?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String? = "",
    @SerializedName("email")
    var email: String? = ""
): Serializable
