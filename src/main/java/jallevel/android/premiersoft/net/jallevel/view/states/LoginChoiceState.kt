/*
 * Defines five data-free singleton states under a sealed class, so the set is closed.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * A when expression over these five objects can omit else.
 */
sealed class LoginChoiceState{
    object FacebookAuthenticate: LoginChoiceState()
    object Init: LoginChoiceState()
    object Load: LoginChoiceState()
    object Error: LoginChoiceState()
    object FirstLoginWithFacebook : LoginChoiceState()
}
