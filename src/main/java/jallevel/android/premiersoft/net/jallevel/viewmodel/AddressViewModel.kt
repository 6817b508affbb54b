/*
 * Loads addresses, marks one as the main address and deletes addresses through a repository that
 * is created on first use, running each call in a coroutine launched from CoroutineViewModel.
 * Progress and outcome are published as AddressState values on screenState, and failures are also
 * posted to throwableError. Loaded addresses are kept in the public list, and message holds the
 * result of the last successful main-address update.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.AddressState

import kotlinx.coroutines.launch

class AddressViewModel(application: Application) : CoroutineViewModel(application),
    LifecycleObserver {

    /**
     * Starts at Init from the init block, then moves to Load or ReLoad before a result state is
     * set.
     */
    var screenState: MutableLiveData<AddressState> = MutableLiveData()
    private var _repositoryAddress: AddressRepositoryKt? = null
    var list = mutableListOf<Address>()
    var isEdit = false
    val throwableError = MutableLiveData<Throwable>()
    var message = Message("", "", false)

    init {
        screenState.value = AddressState.Init
    }

    /**
     * The repository is built on the first call and reused on later calls.
     */
    private fun getRepositoryAddress(): AddressRepositoryKt {
        if (_repositoryAddress == null) {
            _repositoryAddress = AddressRepositoryKt()
        }
        return _repositoryAddress!!
    }

    fun load() {
        screenState.value = AddressState.Load
        loadData()
    }

    private fun loadData() {
        launch {
            try {
                list.clear()
                // The list is cleared before the fetch, so a fetch that returns nothing leaves it
                // empty.
                list.addAll(getRepositoryAddress().fetch().toModel())
            } catch (error: Throwable) {
                list.clear()
                list.addAll(mutableListOf())
                throwableError.value = error
                screenState.value = AddressState.Error
            } finally {
                if (list.isNotEmpty()) {
                    screenState.value = AddressState.WithResult
                } else {
                    screenState.value = AddressState.ResultEmpty
                }
            }
        }
    }

    fun reload() {
        // ReLoad is set and then replaced right away by Load inside load().
        screenState.value = AddressState.ReLoad
        load()
    }

    fun updateAdressMain(address: Address) {
        launch {
            try {
                screenState.value = AddressState.Load
                // Message is replaced only when the repository call returns. On an exception it
                // keeps its previous value.
                message = getRepositoryAddress().updateAddressMain(address.id.toString())

                screenState.value = AddressState.UpdateSucess
            } catch (ex: Throwable) {
                screenState.value = AddressState.Error
                throwableError.value = ex
            }
        }
    }

    /**
     * No Load state is set before deleting, and the list is not changed here.
     */
    fun onClickDelete(address: Address) {
        launch {
            try {
                getRepositoryAddress().delete(address.id.toString())
                screenState.value = AddressState.DeleteSucess
            } catch (ex: Throwable) {
                screenState.value = AddressState.DeleteError
                throwableError.value = ex
            }
        }
    }

}
