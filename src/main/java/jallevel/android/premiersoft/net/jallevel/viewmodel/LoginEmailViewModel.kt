/*
 * Drives the email step of login. Each text change enables or disables the forward button through
 * screenState. A forward click either publishes an invalid-email error or sends the address to the
 * user repository and reports the outcome. On every failure throwableError is set before
 * screenState switches to Error.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.JallevelAplication as ApplicationJalleVel
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.view.states.LoginEmailState
import org.json.JSONObject

class LoginEmailViewModel : AndroidViewModel, LifecycleObserver {
    var screenState: MutableLiveData<LoginEmailState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()
    var email: String = ""

    /**
     * Filled by the two-argument constructor, or otherwise created on first use by
     * getUserRepository.
     */
    private lateinit var _userRepository: UserRepositoryKt
    constructor(application: Application): super(application){
        screenState.value = LoginEmailState.Init
    }

    constructor(
        application: Application,
        userRepository: UserRepositoryKt
    ) : this(application) {
        this._userRepository = userRepository
    }

    private fun getUserRepository(): UserRepositoryKt {
        if (!this::_userRepository.isInitialized) {
            _userRepository = UserRepositoryKt()
        }
        return _userRepository
    }

    fun onTextChangedEmail(charSequence: CharSequence?) {
        // A null argument becomes the text "null" here, which counts as non-empty and enables the
        // button.
        this.email = charSequence.toString()

        if (this.email.isNotEmpty()) {
            screenState.value = LoginEmailState.EnableButtonEmail
        } else {
            screenState.value = LoginEmailState.DisableButtonEmail
        }
    }

    fun onClickGoForward(email: String) {
        if (isValidEmail(email)) {
            sendEmail(email)
        } else {
            // The message is read from the app's string resources, so its text follows the device
            // locale.
            val errorMessage = this.getApplication<ApplicationJalleVel>().resources.getString (R.string.invalid_email)
            throwableError.value = Exception(errorMessage)
            screenState.value = LoginEmailState.Error
        }
    }

    private fun sendEmail(email: String) {
        // Load is published before the request, so the view can show progress until the response
        // callback sets a final state.
        screenState.value = LoginEmailState.Load

        val jsonObject = JSONObject()
            .put("user", email)

        // observeForever has no lifecycle owner, so every response this source emits runs the
        // callback, not only the first one.
        getUserRepository().sendCodeToEmail(jsonObject)
            .observeForever { response ->
                if (ApiResponse.isSuccess(response)) {
                    screenState.value = LoginEmailState.SendEmailSucess
                } else {
                    // A null response gives the message "null", since the safe call yields null
                    // and toString turns that into text.
                    throwableError.value = (Exception(response?.exception.toString()))
                    screenState.value = LoginEmailState.Error
                }
            }
    }

    private fun isValidEmail(email: String): Boolean {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) return false
        return true
    }
}
