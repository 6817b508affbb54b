/*
 * Holds one order in the form Gson reads from JSON, with each @SerializedName key mapped onto a
 * property, and is Serializable so it can be written out in one piece together with its restaurant
 * and item list. Status, rate, shipment and final price are var and can change after parsing; the
 * rest stay fixed.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import java.io.Serializable
import java.util.Date

/**
 * createdAt and restaurant have no defaults, so Kotlin callers must pass them, and Java
 * serialization also needs Restaurant and ItemOrders to be Serializable at runtime.
 */
data class Order constructor(
        @SerializedName("id")
        val id: String? = "",
        @SerializedName("status")
        var status: String? = "",
        @SerializedName("rate")
        var rate: Float? = 0F,
        @SerializedName("comment")
        val comment: String? = "",
        @SerializedName("shipment")
        var shipment: String? = "",
        @SerializedName("finalPrice")
        var finalPrice: Float? = 0F,
        @SerializedName("cep")
        val cep: String? = "",
        @SerializedName("street")
        val street: String? = "",
        @SerializedName("number")
        val number: String? = "",
        @SerializedName("complement")
        val complement: String? = "",
        @SerializedName("district")
        val district: String? = "",
        @SerializedName("city")
        val city: String? = "",
        @SerializedName("state")
        val state: String? = "",
        @SerializedName("createdAt")
        val createdAt: Date?,
        @SerializedName("restaurant")
        val restaurant: Restaurant?,
        @SerializedName("itemOrders")
        val itemOrders: List<ItemOrders> = ArrayList<ItemOrders>()
): Serializable
