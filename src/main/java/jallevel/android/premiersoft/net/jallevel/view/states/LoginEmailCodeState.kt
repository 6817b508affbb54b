/*
 * Defines the states as data-free singleton objects under a sealed class. Any outcome detail has
 * to travel outside the state value itself.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * Because the class is sealed, adding an object forces every exhaustive when expression over it to
 * be updated.
 */
sealed class LoginEmailCodeState{
    object Init : LoginEmailCodeState()
    object Load : LoginEmailCodeState()
    object Error: LoginEmailCodeState()
    object SendEmailSucess : LoginEmailCodeState()
    object ResultEmpty : LoginEmailCodeState()
    object EnableButtonEmail : LoginEmailCodeState()
    object DisableButtonEmail : LoginEmailCodeState()
    object EnableButtonAdvance : LoginEmailCodeState()
    object NewUser : LoginEmailCodeState()
    object UserAuthenticated : LoginEmailCodeState()
}
