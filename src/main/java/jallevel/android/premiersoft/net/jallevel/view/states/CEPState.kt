/*
 * Singleton states for the CEP form: init, insert and edit modes, loading, validation failures,
 * errors and insert or update success. Because the class is sealed, a when can cover them
 * exhaustively.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class  CEPState {
    object Init : CEPState()
    object Insert : CEPState()
    object Load  : CEPState()
    object WithResult : CEPState()
    object Update : CEPState()
    object Edit : CEPState()
    object Error : CEPState()
    object FieldEmpty : CEPState()
    object NotAcceptTerms : CEPState()
    object InsertSucess : CEPState()
    object UpdateSucess : CEPState()
}
