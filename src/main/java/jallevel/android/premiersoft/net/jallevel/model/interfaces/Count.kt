/*
 * Wraps a single count value that Gson reads from a JSON object.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Count(
    @SerializedName("count")
    val count: Int? = 0
) : Serializable
