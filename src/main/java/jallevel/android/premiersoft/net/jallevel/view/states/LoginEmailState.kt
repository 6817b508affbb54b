/*
 * Defines the states as data-free singleton objects under a sealed class, so the nine cases are
 * closed.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * A when expression naming all nine objects needs no else branch.
 */
sealed class LoginEmailState{
    object Init : LoginEmailState()
    object Load : LoginEmailState()
    object Error: LoginEmailState()
    object SendEmailSucess : LoginEmailState()
    object ResultEmpty : LoginEmailState()
    object EnableButtonEmail : LoginEmailState()
    object DisableButtonEmail : LoginEmailState()
    object InvalidEmail : LoginEmailState()
    object EnableButtonAdvance : LoginEmailState()
}
