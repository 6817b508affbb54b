/*
 * Declares the single Retrofit call that fetches the FAQ sections as a Deferred.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.FaqSectionModel

import kotlinx.coroutines.Deferred

import retrofit2.http.GET

interface IFaq {
    @GET("faq")
    fun fetchAsync(): Deferred<FaqSectionModel>
}
