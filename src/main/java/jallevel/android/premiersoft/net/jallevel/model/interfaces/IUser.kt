/*
 * Declares calls that fetch the current user and look up a friend by email, with paths resolved
 * from the host root.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface IUser {

    @GET("/user")
    fun user(): Deferred<User>

    @GET("/friends/email/")
    fun emailValid(@Query("email") email:String): Deferred<UserFriend>

}
