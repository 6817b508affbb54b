/*
 * Pairs a Gson-mapped user with its token; the user can be replaced, but the token stays fixed.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserToken(
    @SerializedName("user")
    var user: User?,
    @SerializedName("token")
    val token: String?
): Serializable
