/*
 * Serializable, Gson-mapped state record carrying a numeric guid, a name and a uf code.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class State(
    @SerializedName("guid")
    val guid: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("uf")
    val uf: String
) : Serializable
