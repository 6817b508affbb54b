/*
 * Fetches the list of cuisines through Retrofit and defines the Cuisines type that Gson fills from
 * each JSON entry.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import kotlinx.coroutines.Deferred

import retrofit2.http.GET

interface ICuisines {

    @GET("cuisines")
    fun getCuisinesAsync(): Deferred<List<Cuisines>>

    data class Cuisines(
        @SerializedName("id")
        val id: String?,
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("image")
        var image: String? = "",
        @SerializedName("highlight")
        var highlight: Boolean,
        @Transient
        var isActive: Boolean
    ) : Serializable}
