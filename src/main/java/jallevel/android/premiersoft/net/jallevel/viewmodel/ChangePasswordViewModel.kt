/*
 * Validates the two password fields and reports the result through screenState. validatePassword
 * runs three independent checks in order: each empty field posts its own state, and only when both
 * are filled does it call changePassword and post SucessPassword. The repository is built on first
 * use.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.repository.UserRepository
import jallevel.android.premiersoft.net.jallevel.view.states.ChangePasswordState

class ChangePasswordViewModel(application: Application) : ParcelableViewModel(application), LifecycleObserver {
    var screenState: MutableLiveData<ChangePasswordState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    init {
        screenState.value = ChangePasswordState.Init
    }


    private lateinit var _userRepository: UserRepository

    // Creates the repository lazily on first use.
    private val userRepository: UserRepository
        get() {
            if (!::_userRepository.isInitialized) _userRepository = UserRepository()
            return _userRepository
        }

    fun validatePassword(oldPassword: String, newPassword: String) {
        if (oldPassword.isEmpty()) {
            screenState.value = ChangePasswordState.OldPasswordIsNullOrEmpty
        }
        // The checks do not return early, so with both fields empty the state is set twice and
        // ends on NewPasswordIsNullOrEmpty.
        if (newPassword.isEmpty()) {
            screenState.value = ChangePasswordState.NewPasswordIsNullOrEmpty
        }
        if (oldPassword.isNotEmpty() && newPassword.isNotEmpty()) {
            // The old password is only checked for emptiness and is never passed to the
            // repository.
            userRepository.changePassword(newPassword)
            screenState.value = ChangePasswordState.SucessPassword
        }
    }

    fun forgotPassword() {
        screenState.value = ChangePasswordState.ForgotPassword
    }

    /**
     * Método para receber os parametros.
     * */
    override fun onReceiveBundle(bundle: Bundle) {

    }

    /**
     * Like onReceiveBundle above, this hook does nothing, so no bundle data reaches this view
     * model.
     */
    override fun postReceiveBundle() {

    }
}
