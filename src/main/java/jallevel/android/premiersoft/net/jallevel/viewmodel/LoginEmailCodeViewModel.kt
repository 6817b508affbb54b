/*
 * Checks a six-part email code for an email taken from the incoming bundle. The view pushes every
 * field through afterTextChanged, which stores them and signals EnableButtonAdvance once none is
 * empty. onClickGoForward joins the fields in order and sends them with the email as user/pass
 * credentials. The email comes from onReceiveBundle, and postReceiveBundle sets Error if it is
 * still empty. The response observer stores userToken, then either reports NewUser or replaces the
 * saved authentication, registers with the application and reports UserAuthenticated; failures set
 * throwableError and Error.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import jallevel.android.premiersoft.net.jallevel.JallevelAplication as ApplicationJalleVel
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.getEmail
import jallevel.android.premiersoft.net.jallevel.view.states.LoginEmailCodeState

import org.json.JSONObject

open class LoginEmailCodeViewModel : ParcelableViewModel, LifecycleObserver {

    private lateinit var _userRepository: UserRepositoryKt

    var screenState: MutableLiveData<LoginEmailCodeState> = MutableLiveData()

    val throwableError : MutableLiveData<Throwable> = MutableLiveData()

    lateinit var userToken: UserToken

    /**
     * Empty until onReceiveBundle runs; sent as the user credential.
     */
    var email: String = ""

    private val userRepository: UserRepositoryKt
        get() {
            if (!this::_userRepository.isInitialized) {
                _userRepository = UserRepositoryKt()
            }

            return _userRepository
        }

    /**
     * One box each, joined code01 through code06; for example 1,2,3,4,5,6 gives the pass 123456.
     */
    var code01:String = ""
    var code02:String = ""
    var code03:String = ""
    var code04:String = ""
    var code05:String = ""
    var code06:String = ""

    constructor(application: Application) : super(application)

    init {
        screenState.value = LoginEmailCodeState.Init
    }

    override fun postReceiveBundle() {
        // An empty email, including when the bundle gave none, moves the screen straight to Error.
        if(email.isEmpty()) screenState.value = LoginEmailCodeState.Error
    }

    override fun onReceiveBundle(bundle: Bundle) {
        email = bundle.getEmail()
    }

    fun onClickGoForward(){
        // Load is set before the request so the view can show progress while it waits.
        screenState.value = LoginEmailCodeState.Load

        val credentials : JSONObject = JSONObject()
        credentials.put("user", email)
        credentials.put("pass", getCodeConcat())

        // Each click attaches a new observer that stays attached, since observeForever ignores
        // lifecycles.
        userRepository.validateCode(credentials).observeForever(object :
            Observer<ApiResponse<UserToken>> {
            override fun onChanged(response: ApiResponse<UserToken>?) {
                if(ApiResponse.isSuccess(response)){
                    userToken = response?.data ?:  throw NullPointerException()

                    if(isFirstLogin()){
                        screenState.value = LoginEmailCodeState.NewUser
                    }else {
                        // Any stored authentication is cleared before the new token is saved.
                        MainRepository.get().clearAuthentication()
                        MainRepository.get().saveAuthentication(userToken)
                        (getApplication() as ApplicationJalleVel).register()
                        screenState.value = LoginEmailCodeState.UserAuthenticated
                    }
                }else{
                    // The message is taken from the response's exception, so it is null when the
                    // response or its exception is missing.
                    throwableError.value = Exception(response?.exception?.localizedMessage)
                    screenState.value = LoginEmailCodeState.Error
                }
            }

        })

    }

    private fun getCodeConcat(): String {
        var code = ""
        code = code01+code02
        code+= code03
        code+= code04
        code+= code05
        code+= code06

        return code
    }

    private fun isFirstLogin(): Boolean {
        return userToken?.user?.terms != null
    }

    fun afterTextChanged(
        code01:String, code02:String, code03:String, code04:String, code05:String, code06:String
    ){
        this.code01 = code01
        this.code02 = code02
        this.code03 = code03
        this.code04 = code04
        this.code05 = code05
        this.code06 = code06

        // Only the all-filled case changes state; emptying a field afterwards leaves
        // EnableButtonAdvance in place.
        if(!isCodesEmpty(code01, code02, code03, code04, code05, code06)){
            screenState.value = LoginEmailCodeState.EnableButtonAdvance
        }
    }

    /**
     * Checks the arguments, not the stored fields, and returns true as soon as any one of them is
     * empty.
     */
    private fun isCodesEmpty(
        code01: String,
        code02: String,
        code03: String,
        code04: String,
        code05: String,
        code06: String
    ): Boolean {
        if(code01.isEmpty()) return true
        if(code02.isEmpty()) return true
        if(code03.isEmpty()) return true
        if(code04.isEmpty()) return true
        if(code05.isEmpty()) return true
        if(code06.isEmpty()) return true
        return false
    }

}
