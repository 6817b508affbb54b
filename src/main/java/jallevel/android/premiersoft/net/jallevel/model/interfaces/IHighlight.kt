/*
 * Declares Retrofit calls for the highlight list and for the products under one highlight, plus
 * the Highlight type that Gson fills from each entry.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.io.Serializable

import kotlinx.coroutines.Deferred

import retrofit2.http.GET
import retrofit2.http.Path

interface IHighlight {

    @GET("highlights")
    fun getHighlightsAsync(): Deferred<List<Highlight>>

    /**
     * Takes a highlight id, such as one from getHighlightsAsync, and returns that highlight's
     * products as a list.
     */
    @GET("highlights/{id}")
    fun getHighlightDetailAsync(@Path("id") id: String): Deferred<List<Product>>

    data class Highlight(
        @SerializedName("id")
        val id: String?,
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("image")
        var image: String? = ""
    ) : Serializable
}
