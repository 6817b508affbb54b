/*
 * Keeps the favorite restaurants fetched from the repository and reports screen state. fetch and
 * reload set Load or Reload and call loadData. Its coroutine replaces list on a non-empty result
 * and sets WithResult, sets ResultEmpty only when both the result and list are empty, and on
 * failure sets Error plus throwableError.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

class FavoriteRestaurantsViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {
    private lateinit var _repository: RestaurantRepositoryKt
    // Created on first access
    private val repository: RestaurantRepositoryKt
        get() {
            if (!this::_repository.isInitialized)
                _repository = RestaurantRepositoryKt()
            return _repository
        }
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    val throwableError = MutableLiveData<Throwable>()

    /**
     * The same list instance is cleared and refilled, never reassigned here, so references taken
     * from it see each new result.
     */
    var list: MutableList<Restaurant> = mutableListOf()

    init { screenState.value = GenericState.Init }

    fun fetch() {
        screenState.value = GenericState.Load
        loadData()
    }

    private fun loadData() {
        launch {
            try {
                val nList = repository.fetchFavorites()
                // An empty result with earlier restaurants on hand leaves list as it was and emits
                // no new state.
                if (nList.isNotEmpty()) {
                    list.clear()
                    list.addAll(nList)
                    screenState.value = GenericState.WithResult
                    // Leaving the coroutine here keeps the empty check below from running.
                    return@launch
                }
                if (list.isEmpty())
                    screenState.postValue(GenericState.ResultEmpty)
            } catch (e: Throwable) {
                // The state changes before the cause is published.
                screenState.value = GenericState.Error
                throwableError.value = e
            }
        }
    }

    fun reload() {
        screenState.value = GenericState.Reload
        loadData()
    }
}
