/*
 * Loads the restaurants for one cuisine read from a Bundle, and exposes load progress, errors and
 * a search-filtered copy of the results through LiveData. Because cuisine is lateinit,
 * onReceiveBundle must run before postReceiveBundle, fetch or reload. loadData runs the repository
 * call in a coroutine launched on this view model and fills both list and listFilter. Search text
 * then rebuilds listFilter from list. screenState goes from Init through Load or Reload to
 * WithResult, ResultEmpty or Error.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.getCuisine
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

class RestaurantCuisinesViewModel(application: Application) : CoroutineViewModel(application),
    LifecycleObserver {
    /**
     * Backing field for repository; it stays null until the getter first runs.
     */
    private var _repository: RestaurantRepositoryKt? = null

    // Created on first use
    private val repository: RestaurantRepositoryKt get() {
        if (_repository == null) {
            _repository = RestaurantRepositoryKt()
        }

        return _repository!!
    }

    lateinit var cuisine: ICuisines.Cuisines
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    var list: MutableList<Restaurant> = mutableListOf()
    var listFilter: MutableList<Restaurant> = mutableListOf()

    override fun postReceiveBundle() {
        if (cuisine != null)
            fetch()
        else {
            throwableError.value = Throwable("")
            screenState.value = GenericState.Error
        }
    }

    override fun onReceiveBundle(bundle: Bundle) {
        // Reading cuisine before this assignment throws UninitializedPropertyAccessException.
        cuisine = bundle.getCuisine()
    }

    fun fetch() {
        screenState.value = GenericState.Load

        loadData()
    }

    private fun loadData() {
        launch {
            try {
                // The cuisine id is passed to the repository as a string.
                val result = repository.fetchRestaurantByCuisines(cuisine.id.toString())

                // Both lists are replaced only on a non-empty result, so an empty reply keeps
                // earlier rows. ResultEmpty is posted only when nothing was loaded before.
                if (result.isNotEmpty()) {
                    list.clear()
                    listFilter.clear()

                    list.addAll(result)
                    listFilter.addAll(result)

                    screenState.value = GenericState.WithResult
                } else if (list.isEmpty()) {
                    screenState.postValue(GenericState.ResultEmpty)
                }
            } catch (e: Throwable) {
                // Any throwable from the fetch sets Error and hands the throwable to observers.
                screenState.value = GenericState.Error
                throwableError.value = e
            }
        }
    }

    fun reload() {
        screenState.value = GenericState.Reload
        loadData()
    }

    fun onTextChanged(search: String) {
        applyFilter(search)
    }

    private fun applyFilter(search: String) {
        if (search.isEmpty()) {
            listFilter.clear()
            // An empty search restores every row as a new copy of list, so later changes to
            // listFilter leave list untouched.
            listFilter = list.toMutableList()

            screenState.postValue(GenericState.WithResult)
        } else {
            listFilter.clear()

            // The match is a case-insensitive substring test on the name, so a search for "piz"
            // keeps a restaurant named "Pizza Roma".
            list.forEach { value ->
                if (value.name.contains(search, true)) {
                    listFilter.add(value)
                }
            }

            screenState.postValue(GenericState.WithResult)
        }
    }

    init {
        // Observers see Init before any fetch starts.
        screenState.value = GenericState.Init
    }
}
