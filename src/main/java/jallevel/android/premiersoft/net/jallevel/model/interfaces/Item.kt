/*
 * Holds one item read from JSON by Gson; it is Serializable so it can be passed whole.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor; Gson uses it, and absent
 * fields stay empty strings.
 */
data class Item (

        @SerializedName("id")
        val id: String?="",
        @SerializedName("title")
        var title: String?="",
        @SerializedName("description")
        var description: String?="",
        @SerializedName("price")
        val price: String?="",
        @SerializedName("status")
        var status: String?=""

):Serializable
