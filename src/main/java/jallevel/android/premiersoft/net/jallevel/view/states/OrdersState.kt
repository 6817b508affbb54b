/*
 * Defines six data-free singleton states under a sealed class.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * A when expression listing all six objects can omit else.
 */
sealed class OrdersState{
    object Init : OrdersState()
    object Load : OrdersState()
    object Error : OrdersState()
    object ReLoad : OrdersState()
    object WithResult : OrdersState()
    object ResultEmpty : OrdersState()
}
