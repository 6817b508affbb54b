/*
 * Defines one shared set of data-free singleton states. OrdersDetailsState extends this class, so
 * each of its objects is also a GenericState.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * This class is open, so a when over it needs an else branch. A subclass object such as
 * OrdersDetailsState.Load is a separate object from GenericState.Load, so an equality check
 * between the two fails.
 */
open class GenericState{
    object Init : GenericState()
    object Load : GenericState()
    object Error : GenericState()
    object FavoriteError : GenericState()
    object FavoriteResult : GenericState()
    object RatingResult : GenericState()
    object WithResult : GenericState()
    object WithResultCusines : GenericState()
    object WithResultRestaurant : GenericState()
    object WithResultHighlightDetail : GenericState()
    object WithResultPendency : GenericState()
    object EnableButton  : GenericState()
    object DisableButton : GenericState()
    object ResultEmpty : GenericState()
    object Reload : GenericState()
    object InsertSucess : GenericState()
    object DeleteSucess : GenericState()
    object FirstLoginWithFacebook : GenericState()
    object FacebookAuthenticate : GenericState()
    object WithProductsResult : GenericState()
}
