/*
 * Defines four data-free singleton states under a sealed class, so the set is closed.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class SettingDetailsState{
    object Init : SettingDetailsState()
    object Error : SettingDetailsState()
    object CreateMenuSucess: SettingDetailsState()
    object CreateMenuError: SettingDetailsState()
}
