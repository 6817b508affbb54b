/*
 * Sealed singleton states for the filter screen: init, loading, error and results.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

sealed class FilterState {
    object Init : FilterState()
    object Load :FilterState()
    object Error :FilterState()
    object WithResult: FilterState()
}
