/*
 * Wraps the user and login calls of services made by ApiClient in two styles: suspend functions
 * that run the request on the IO dispatcher and return its result or a Deferred, and functions
 * that subscribe to an RxJava stream and publish the outcome through a LiveData. JSON bodies
 * become request bodies through ApiClient.parseToRequestBody before the service call. The Rx
 * streams deliver on the main thread, so each returned LiveData gets at most one success or error
 * value per call. The class holds no fields; every CompositeDisposable lives only inside its
 * method.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ILogin
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IUser
import jallevel.android.premiersoft.net.jallevel.model.interfaces.User
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserFriend
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import org.json.JSONObject

class UserRepositoryKt {

/**
 * Starting async and awaiting it at once gives the same result as awaiting the service call
 * directly; an exception from the call is thrown to the caller.
 */
suspend fun getUserData(): User = withContext(Dispatchers.IO) {
    val request = async { ApiClient.getClient().create(IUser::class.java).user().await() }
    request.await()
}


/**
 * The email string goes to the service call unchanged; the awaited UserFriend is returned as is.
 */
suspend fun emailValid(email: String): UserFriend = withContext(Dispatchers.IO) {

    val request = async { ApiClient.getClient().create(IUser::class.java).emailValid(email).await() }
    request.await()

}

/**
 * withContext waits for its child coroutines, so the returned Deferred has already finished when
 * the caller gets it; awaiting it returns the Message at once, and a failed request makes this
 * function throw instead.
 */
suspend fun registerAsync(jsonObject: JSONObject): Deferred<Message> = withContext(Dispatchers.IO) {

    async {
        val body = ApiClient.parseToRequestBody(jsonObject.toString())
        val retrofit = ApiClient.getClient().create(ILogin::class.java)
        val request = retrofit.registerAsync(body)
        request.await()
    }
}

/**
 * Same shape as registerAsync, but posts the body to the update endpoint.
 */
suspend fun updateAsync(jsonObject: JSONObject): Deferred<Message> = withContext(Dispatchers.IO) {

    async {
        val body = ApiClient.parseToRequestBody(jsonObject.toString())
        val retrofit = ApiClient.getClient().create(ILogin::class.java)
        val request = retrofit.updateAsync(body)
        request.await()
    }
}

fun validateFacebook(jsonObject: JSONObject): LiveData<ApiResponse<UserToken>> {
    val compositeDisposable = CompositeDisposable()
    val result = MutableLiveData<ApiResponse<UserToken>>()

    val body = ApiClient.parseToRequestBody(jsonObject.toString())
    // validateFacebook, sendCodeToEmail and validateCode pass true to getClient; the other calls
    // use the no-argument form.
    val retrofit = ApiClient.getClient(true).create(ILogin::class.java)
    compositeDisposable.add(
        retrofit.validateFacebook(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UserToken> {
                // LiveData.setValue must run on the main thread, which observeOn(mainThread) above
                // makes sure of.
                result.value = ApiResponse.success(it)
            }, Consumer {
                result.value = ApiResponse.error(it)
            })
    )
    // Returned before the request finishes, so observers see no value until the response or error
    // arrives.
    return result
}

fun registrationDevice(arn: String) {
    val json = JSONObject()
    // For arn "x" the body sent is {"arn":"x"}.
    json.put("arn", arn)
    val compositeDisposable = CompositeDisposable()

    val body = ApiClient.parseToRequestBody(json.toString())
    val retrofit = ApiClient.getClient().create(ILogin::class.java)

    // Result and errors of the registration are ignored
    compositeDisposable.add(
        retrofit.registerDevice(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {

            }, Consumer {

            })
    )
}

/**
 * Posts the body to the login endpoint; a success carries no data, so the emitted item is ignored
 * and ApiResponse.success() is called without an argument.
 */
fun sendCodeToEmail(jsonObject: JSONObject): LiveData<ApiResponse<String>> {
    val compositeDisposable = CompositeDisposable()
    val result = MutableLiveData<ApiResponse<String>>()
    val body = ApiClient.parseToRequestBody(jsonObject.toString())
    val retrofit = ApiClient.getClient(true).create(ILogin::class.java)
    compositeDisposable.add(
        retrofit.login(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                result.value = ApiResponse.success()
            }, {
                result.value = ApiResponse.error(it)
            })
    )
    return result
}

/**
 * Same flow as validateFacebook: the UserToken from the validate-code endpoint is wrapped in
 * success, and any error is wrapped in error.
 */
fun validateCode(jsonObject: JSONObject): LiveData<ApiResponse<UserToken>> {
    val compositeDisposable = CompositeDisposable()
    val result = MutableLiveData<ApiResponse<UserToken>>()

    val body = ApiClient.parseToRequestBody(jsonObject.toString())
    val retrofit = ApiClient.getClient(true).create(ILogin::class.java)
    compositeDisposable.add(
        retrofit.validateCode(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<UserToken> {
                result.value = ApiResponse.success(it)
            }, Consumer {
                result.value = ApiResponse.error(it)
            })
    )
    return result
}
}
