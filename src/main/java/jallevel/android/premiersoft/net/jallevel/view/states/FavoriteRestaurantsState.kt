/*
 * Sealed singleton states for the favorite restaurants list: init, loading, error, results, empty
 * and reload.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class FavoriteRestaurantsState {
    object Init : FavoriteRestaurantsState()
    object Load :FavoriteRestaurantsState()
    object Error :FavoriteRestaurantsState()
    object WithResult: FavoriteRestaurantsState()
    object ResultEmpty: FavoriteRestaurantsState()
    object ReLoad : FavoriteRestaurantsState()
}
