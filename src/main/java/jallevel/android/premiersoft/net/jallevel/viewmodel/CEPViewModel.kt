/*
 * Runs a postal-code lookup and reports progress through screenState. getAddressByCEP rejects an
 * empty input, otherwise sets Load and calls fetch, which launches a coroutine from
 * CoroutineViewModel, asks the repository, converts the reply with toModel and stores it in
 * address, then sets WithResult or Error.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.AddressCep
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.CEPState

import kotlinx.coroutines.launch

class CEPViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {
    var screenState: MutableLiveData<CEPState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()
    private lateinit var repository: AddressRepositoryKt

    /**
     * Holds the last lookup result; it is assigned before WithResult is posted, so observers of
     * that state can read it.
     */
    var address: AddressCep? = null

    // Creates the repository lazily on first use.
    private val repositoryKt: AddressRepositoryKt
        get() {
            if (!::repository.isInitialized) {
                repository = AddressRepositoryKt()
            }
            return repository
        }

    init {
        screenState.value = CEPState.Init
    }

    fun getAddressByCEP(CEP: String) {
        // Only an empty string stops here; a CEP made of spaces is not empty and is still sent to
        // fetch.
        if (CEP.isEmpty()) {
            screenState.value = CEPState.FieldEmpty
            return
        }
        screenState.value = CEPState.Load
        fetch(CEP)
    }

    private fun fetch(cep: String) {
        launch {
            try {
                address = repositoryKt.fetchByCEP(cep).toModel()

                // A null from toModel counts as a failed lookup but, unlike the catch branch,
                // leaves throwableError untouched.
                if (address != null) {
                    screenState.value = CEPState.WithResult
                } else {
                    screenState.value = CEPState.Error
                }
            } catch (exception: Throwable) {
                // Every Throwable lands here, so repository and conversion failures all show this
                // same message.
                throwableError.value = Throwable("CEP inválido.")
                screenState.value = CEPState.Error
            }
        }
    }
}
