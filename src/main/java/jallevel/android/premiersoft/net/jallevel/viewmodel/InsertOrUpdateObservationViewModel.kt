/*
 * Holds the observation text passed in through the bundle and exposes screenState, which starts at
 * Init. onReceiveBundle stores the text in obs, postReceiveBundle does nothing further, and
 * loadState only moves the state to Load.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getObservation
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState.Init
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState.Load

open class InsertOrUpdateObservationViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    var screenState = MutableLiveData<GenericState>()
    val throwableError = MutableLiveData<Throwable>()
    /**
     * Null until onReceiveBundle runs.
     */
    var obs: String? = null

    init {
        screenState.value = Init
    }

    override fun onReceiveBundle(bundle: Bundle) {
        obs = bundle.getObservation()

    }

    override fun postReceiveBundle() {

    }

    fun loadState() {
        screenState.value = Load
    }

}
