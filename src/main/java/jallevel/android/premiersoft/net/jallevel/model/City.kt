/*
 * Pairs a city guid with its name, both read from JSON.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class City(
    @SerializedName("guid")
    val guid: String,
    @SerializedName("name")
    val name: String
): Serializable
