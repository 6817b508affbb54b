/*
 * Declares the Retrofit calls for signing in by credentials, by Facebook or by a digits code,
 * registering and updating a user, and registering the device. It mixes RxJava types with
 * coroutine Deferred results, so callers subscribe or await depending on the method.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.Message

import io.reactivex.Completable
import io.reactivex.Single

import kotlinx.coroutines.Deferred

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

interface ILogin {

    @POST("auth/login")
    fun login(@Body request: RequestBody): Completable

    @POST("auth/login/facebook")
    fun validateFacebook(@Body requestBody: RequestBody): Single<UserToken>

    @POST("auth/login/digits")
    fun validateCode(@Body requestBody: RequestBody): Single<UserToken>

    @POST("user/register")
    fun registerAsync(@Body requestBody: RequestBody): Deferred<Message>

    @PUT("user/profile")
    fun updateAsync(@Body requestBody: RequestBody): Deferred<Message>

    @POST("user/device")
    fun registerDevice(@Body request: RequestBody): Completable
}
