/*
 * Holds a CNPJ or CPF text for a screen with a save button and publishes each step as a
 * GenericState on screenState. The bundle supplies the starting text, after which
 * postReceiveBundle signals WithResult. Each edit stores the new text and toggles the button by
 * emptiness. onClickSave reports InsertSucess without calling the repository.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.getCNPJCPF
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

class InsertOrUpdateCNPJCPFViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    private lateinit var _repository: OrderRepositoryKt

    /**
     * The getter builds the OrderRepositoryKt on first use and returns the same instance
     * afterwards.
     */
    private val repository: OrderRepositoryKt get() {
        if(!this::_repository.isInitialized) {
            _repository = OrderRepositoryKt()
        }
        return _repository
    }

    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    /**
     * Reading this before onReceiveBundle or afterTextChanged has set it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cnpjCpf: String

    init {
        screenState.value = GenericState.Init
    }

    override fun postReceiveBundle() {
        screenState.value = GenericState.WithResult
    }

    override fun onReceiveBundle(bundle: Bundle) {
        cnpjCpf = bundle.getCNPJCPF()
    }

    /**
     * Keeps the text to save. Only emptiness matters here; any non-empty text enables the button,
     * with no length or format check.
     */
    fun afterTextChanged(cpfCnpj: String) {
        this.cnpjCpf = cpfCnpj
        if (cpfCnpj.isEmpty())
            screenState.value = GenericState.DisableButton
        else
            screenState.value = GenericState.EnableButton
    }

    /**
     * Only the success state is emitted here, and the current text stays in cnpjCpf.
     */
    fun onClickSave() {
        screenState.value = GenericState.InsertSucess
    }
}
