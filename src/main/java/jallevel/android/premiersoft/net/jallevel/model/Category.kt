/*
 * Holds one category read from JSON; the name, description, image and sale flag are nullable
 * because their keys may be missing.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * isActive is transient, so neither Gson nor Java serialization stores it.
 */
data class Category(

        @SerializedName("guid")
        val guid: String,

        @SerializedName("name")
        val name: String?,

        @SerializedName("description")
        val description: String?,

        @SerializedName("image")
        val image: String?,

        @Transient
        var isActive:Boolean,

        @SerializedName("is_in_sale")
        val isSale:Boolean?

): Serializable
