/*
 * Holds the FAQ sections for a screen and drives its state. fetch and reload set Load or Reload,
 * then a coroutine asks the repository for sections, copies a non-empty result into list and
 * reports WithResult, ResultEmpty or Error. Observers should read list after WithResult, and
 * failures are also published through throwableError.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.FaqSection
import jallevel.android.premiersoft.net.jallevel.repository.FaqRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

class FaqViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver {
    private lateinit var _repository: FaqRepository
    // Created on first access
    private val repository: FaqRepository
        get() {
            if (!this::_repository.isInitialized)
                _repository = FaqRepository()
            return _repository
        }
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    var list: ArrayList<FaqSection> = ArrayList()
    val throwableError = MutableLiveData<Throwable>()

    init {
        screenState.value = GenericState.Init
    }

    fun fetch() {
        screenState.value = GenericState.Load
        fetchData()
    }

    fun reload() {
        screenState.value = GenericState.Reload
        fetchData()
    }

    private fun fetchData() {
        launch {
            try {
                // The result@ label lets this@result name the fetched collection inside the nested
                // list.apply, where plain this is list.
                repository.fetch().apply result@{
                    // Only a non-empty result replaces list. For example, if list holds 3 sections
                    // and the repository returns none, those 3 stay and no new state is set, so
                    // the state remains Load or Reload.
                    if (isNotEmpty()) {
                        list.apply {
                            clear()
                            addAll(this@result)
                        }
                        screenState.value = GenericState.WithResult
                            return@launch
                    }
                    //If array is empty and the previous list is also empty emit empty state
                    if (list.isEmpty())
                        screenState.postValue(GenericState.ResultEmpty)
                }
            } catch (e: Throwable) {
                // Any failure from the repository call sets Error first, then publishes the
                // throwable.
                screenState.value = GenericState.Error
                throwableError.value = e
            }
        }
    }
}
