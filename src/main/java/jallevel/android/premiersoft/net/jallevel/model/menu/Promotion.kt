/*
 * Gson-read promotion whose newPrice replaces a product's base price in calculatePrice.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Promotion (
    @SerializedName("id") val id: Int,
    @SerializedName("newPrice") val newPrice: Float

): Serializable
