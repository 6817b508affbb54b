/*
 * Describes a coupon read from JSON using camelCase keys; the quantity limit, minimum value and
 * expiry are nullable for coupons that lack them.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The default discount of 0 serves Kotlin callers; expiresAt stays a raw string.
 */
data class Coupon(
        @SerializedName("id")
        val id: String,
        @SerializedName("title")
        val title: String,
        @SerializedName("discount")
        val discount: Int = 0,
        @SerializedName("shipmentFeeFree")
        val shipmentFeeFree:Boolean,
        @SerializedName("qttLimit")
        val qttLimit: Int?,
        @SerializedName("used")
        val used: Boolean,
        @SerializedName("minValue")
        val minValue: Float?,
        @SerializedName("expiresAt")
        val expiresAt: String?
): Serializable
