/*
 * Holds filter screen state. It starts in Init, load only switches it to Load, and clearFilter
 * swaps the private filter for a fresh Filter(). list and cusines are public, empty by default and
 * never filled by this class.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.Cuisines
import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.FilterState

class FilterViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver {
    var screenState: MutableLiveData<FilterState> = MutableLiveData()
    /**
     * Typed as a read-only List, so callers change it by assigning a new list.
     */
    var list: List<Address> = mutableListOf()
    val throwableError = MutableLiveData<Throwable>()

    var cusines: List<Cuisines> = mutableListOf()
    private var filter = Filter()

    init { screenState.value = FilterState.Init }

    fun load() {
        screenState.value = FilterState.Load
    }

    fun clearFilter() {
        // Assigning a new default Filter drops every earlier setting at once.
        filter = Filter()
    }
}
