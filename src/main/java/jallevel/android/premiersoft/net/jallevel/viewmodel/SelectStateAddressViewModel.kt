/*
 * Loads the list of states, or the cities of one chosen state, from an address repository inside
 * coroutines and reports progress through screenState. The state arrives from a bundle through
 * onReceiveBundle, and loadCity depends on it having been set. Each load moves screenState to
 * Load, fills listState or listCity, then ends at WithResult, ResultEmpty or Error. Both loads
 * share screenState and throwableError.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.model.City
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getState
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersState
import kotlinx.coroutines.launch

class SelectStateAddressViewModel(application: Application) : CoroutineViewModel(application),
    LifecycleObserver {
    /**
     * Backing field for repository; it stays unset until the getter first runs.
     */
    private lateinit var _repository: AddressRepositoryKt

    /**
     * fetchCity reads its uf; if it is still null, the !! throws inside the try, so the screen
     * ends in Error.
     */
    var state: State? = null
    var screenState: MutableLiveData<OrdersState> = MutableLiveData()
    var listState: MutableList<State> = mutableListOf()
    var listCity: MutableList<City> = mutableListOf()
    val throwableError = MutableLiveData<Throwable>()

    // Created on first access
    val repository: AddressRepositoryKt
        get() {
            if (!::_repository.isInitialized) _repository = AddressRepositoryKt()
            return _repository
        }

    init {
        // Observers see Init until a load or reload is called.
        screenState.value = OrdersState.Init
    }

    override fun onReceiveBundle(bundle: Bundle) {
        this@SelectStateAddressViewModel.state = bundle.getState()
    }

    fun loadState() {
        screenState.value = OrdersState.Load
        fetchState()
    }

    fun loadCity() {
        screenState.value = OrdersState.Load
        fetchCity()
    }

    private fun fetchState() {
        launch {
            // Clearing before the fetch keeps repeated loads from piling up duplicates.
            listState.clear()
            try {
                this@SelectStateAddressViewModel.listState.addAll(repository.fetchState())
                // Example: a fetch returning 27 states gives WithResult, and an empty fetch gives
                // ResultEmpty.
                screenState.value =
                    if (listState.isNotEmpty()) OrdersState.WithResult else OrdersState.ResultEmpty
            } catch (error: Throwable) {
                listState.clear()
                listState.addAll(ArrayList())
                // The error is published before the Error state, so an observer reacting to Error
                // can already read it.
                throwableError.value = error
                screenState.value = OrdersState.Error
            }

        }
    }

    private fun fetchCity() {
        launch {
            listCity.clear()
            try {
                this@SelectStateAddressViewModel.listCity.addAll(
                    repository.fetchCities(this@SelectStateAddressViewModel.state!!.uf).toModel()
                )
                screenState.value =
                    if (listCity.isNotEmpty()) OrdersState.WithResult else OrdersState.ResultEmpty
            } catch (error: Throwable) {
                listCity.clear()
                listCity.addAll(ArrayList())
                throwableError.value = error
                screenState.value = OrdersState.Error
            }
        }
    }

    fun reloadState() {
        // An active observer gets ReLoad first, and loadState replaces it with Load right away.
        screenState.value = OrdersState.ReLoad
        loadState()
    }

    fun reloadCity() {
        screenState.value = OrdersState.ReLoad
        loadCity()
    }

    override fun postReceiveBundle() {

    }
}
