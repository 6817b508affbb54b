/*
 * Defines sealed singleton states that also extend the open GenericState, so they can be used
 * wherever a GenericState is accepted.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * Exhaustive matching without else works only when the subject's type is OrdersDetailsState. If
 * the subject is typed as GenericState, the when still needs else.
 */
sealed class OrdersDetailsState: GenericState(){
    object Init : OrdersDetailsState()
    object Load : OrdersDetailsState()
    object Error : OrdersDetailsState()
    object WithResult : OrdersDetailsState()
    object WithResultPendency : OrdersDetailsState()
    object ResultEmpty : OrdersDetailsState()
    object WithProductsResult : OrdersDetailsState()
}
