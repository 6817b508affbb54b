/*
 * Singleton states for editing a user. The set has the same members as CEPState: modes, loading,
 * validation failures, errors and insert or update success. The class is sealed, so matches can be
 * exhaustive.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class EditUserState {
    object Init : EditUserState()
    object Insert : EditUserState()
    object Load  : EditUserState()
    object WithResult : EditUserState()
    object Update : EditUserState()
    object Edit : EditUserState()
    object Error : EditUserState()
    object FieldEmpty : EditUserState()
    object NotAcceptTerms : EditUserState()
    object InsertSucess : EditUserState()
    object UpdateSucess : EditUserState()
}
