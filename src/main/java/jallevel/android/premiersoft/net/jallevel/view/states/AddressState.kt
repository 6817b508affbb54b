/*
 * Fixed singleton states for the address screen, covering loading, results, empty, delete and
 * update outcomes and reload. Because the class is sealed, a when over it can be exhaustive.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class AddressState {
    object Init : AddressState()
    object Load :AddressState()
    object DeleteSucess : AddressState()
    object DeleteError : AddressState()
    object UpdateSucess : AddressState()
    object Error :AddressState()
    object WithResult: AddressState()
    object ResultEmpty: AddressState()
    object ReLoad : AddressState()
}
