/*
 * Turns a Facebook token and id into an app session. validateFacebook posts them through the user
 * repository, and its observer reports the result through screenState, plus throwableError on
 * failure. A successful reply is kept in userToken, and isFirstLogin reads it to choose between a
 * first-login state and saving the authentication and registering with the application. The
 * repository is created on first use unless one is passed to the second constructor.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import jallevel.android.premiersoft.net.jallevel.JallevelAplication as ApplicationJalleVel
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.view.states.LoginChoiceState

import org.json.JSONObject

open class LoginChoiceViewModel : AndroidViewModel, LifecycleObserver {

    /**
     * Backing field for userRepository: set by the two-argument constructor, otherwise filled on
     * first access.
     */
    private lateinit var _userRepository: UserRepositoryKt

    /**
     * Starts at Init, then moves to FirstLoginWithFacebook, FacebookAuthenticate or Error as
     * responses arrive.
     */
    var screenState: MutableLiveData<LoginChoiceState> = MutableLiveData()

    val throwableError : MutableLiveData<Throwable> = MutableLiveData()

    /**
     * Set only after a successful response; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userToken: UserToken

    private val userRepository: UserRepositoryKt
        get() {
            if (!this::_userRepository.isInitialized) {
                _userRepository = UserRepositoryKt()
            }

            return _userRepository
        }

    constructor(application: Application) : super(application)
    constructor(application: Application, userRepository: UserRepositoryKt) : super(
        application
    ) {
        this._userRepository = userRepository
    }


    init {
        screenState.value = LoginChoiceState.Init
    }


    /**
     * The data argument is not sent; only facebookId and facebookToken go into the credentials.
     */
    fun validateFacebook(token : String, facebookId : String, data : JSONObject) {
        try {
            val credentials : JSONObject = JSONObject()
            credentials.put("facebookId", facebookId)
            credentials.put("facebookToken", token)
            // observeForever is not tied to a lifecycle, so every later emission of this LiveData
            // runs the callback again.
            userRepository.validateFacebook(credentials).observeForever(object :
                Observer<ApiResponse<UserToken>> {
                override fun onChanged(response: ApiResponse<UserToken>?) {
                    if(ApiResponse.isSuccess(response)){
                        // A success with null data throws here, inside the observer, not in the
                        // surrounding try.
                        userToken = response?.data ?:  throw NullPointerException()

                        if(isFirstLogin()){
                            screenState.value = LoginChoiceState.FirstLoginWithFacebook
                        }else {
                            // The token is saved before register() and before the state that tells
                            // the view authentication is done.
                            MainRepository.get().saveAuthentication(userToken)
                            (getApplication() as ApplicationJalleVel).register()
                            screenState.value = LoginChoiceState.FacebookAuthenticate
                        }
                    }else{
                        throwableError.value = Exception(response?.exception.toString())
                        screenState.value = LoginChoiceState.Error
                    }
                }

            })
        }catch (e : Exception){
            // failures while building the request are ignored
        }
    }

    /**
     * True when the token's user has a non-null terms value.
     */
    private fun isFirstLogin(): Boolean {
        return userToken?.user?.terms != null
    }

}
