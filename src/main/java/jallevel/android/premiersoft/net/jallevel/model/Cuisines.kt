/*
 * Pairs a cuisine id with its description, filled by Gson; either field may be null.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Cuisines(
    @SerializedName("id") val id: String?,
    @SerializedName("description") val description: String?
) : Serializable
