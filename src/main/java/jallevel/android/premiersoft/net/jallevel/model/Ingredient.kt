/*
 * A Gson model of one ingredient option, with its id, a nullable name, its price and its quantity
 * bounds from JSON; only quantity is mutable, so a selection can change it in place.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Ingredient(

    @SerializedName("guid")
    val guid: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("price")
    val price: Float,
    @SerializedName("quantity")
    var quantity: Int,
    @SerializedName("minimum")
    val minimum: Int,
    @SerializedName("maximum")
    val maximum: Int,
    @SerializedName("default_quantity")
    val defaultQuantity: Int


) : Serializable
