/*
 * Singleton states for changing a password: an empty old or new password, an error, success, and
 * the forgot-password route. The class is sealed.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class ChangePasswordState {
    object Init : ChangePasswordState()
    object OldPasswordIsNullOrEmpty : ChangePasswordState()
    object NewPasswordIsNullOrEmpty : ChangePasswordState()
    object Error : ChangePasswordState()
    object SucessPassword : ChangePasswordState()
    object ForgotPassword : ChangePasswordState()
}
