/*
 * Defines the states as data-free singleton objects under a sealed class, so every subclass must
 * be declared in this file.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * Because the class is sealed, a when expression that lists all twelve objects needs no else
 * branch. Adding an object then stops it compiling until the new case is handled.
 */
sealed class InserOrEditAddressState{
    object Init : InserOrEditAddressState()
    object Insert : InserOrEditAddressState()
    object Load : InserOrEditAddressState()
    object WithResult : InserOrEditAddressState()
    object Update : InserOrEditAddressState()
    object UpdateSucess : InserOrEditAddressState()
    object FieldEmpty :  InserOrEditAddressState()
    object Error: InserOrEditAddressState()
    object Edit: InserOrEditAddressState()
    object InsertSucess: InserOrEditAddressState()
    object EnableForward: InserOrEditAddressState()
    object DisableEnableForward: InserOrEditAddressState()
}
