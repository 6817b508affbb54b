/*
 * Runs an address form that either inserts a new address or edits an existing one. It reports each
 * step as an InserOrEditAddressState on screenState and reports failures on throwableError. A
 * bundle supplies the CEP lookup result and the insert-or-edit flag, and postReceiveBundle then
 * picks the Insert, Edit or Error state from them. While the user types, goForward checks the
 * required fields to enable or disable moving on. onClickInsertOrUpdate builds a JSON body from
 * the fields and sends it down the insert or update path in a coroutine.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.AddressCep
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.getAddresCEP
import jallevel.android.premiersoft.net.jallevel.util.getIsInsert
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.InserOrEditAddressState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class InsertOrUpdateAddressViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver{

    private lateinit var _repository: AddressRepositoryKt
    /**
     * The getter creates the AddressRepositoryKt on first access and returns the same instance on
     * every later access.
     */
    private val repository: AddressRepositoryKt get() {
        if(!this::_repository.isInitialized) {
            _repository = AddressRepositoryKt()
        }
        return _repository
    }

    var screenState: MutableLiveData<InserOrEditAddressState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    lateinit var message: Message
    var addressCEP: AddressCep? = null
    var address: Address? = null
    /**
     * Stays in insert mode until onReceiveBundle reads the flag from the bundle.
     */
    private var isInsert: Boolean = true


    init {
        // Because LiveData keeps its latest value, observers that attach later still receive Init
        // first.
        screenState.value = InserOrEditAddressState.Init
    }

    override fun onReceiveBundle(bundle: Bundle){
        addressCEP = bundle.getAddresCEP()

        isInsert = bundle.getIsInsert()
    }

    override fun postReceiveBundle() {
        // This reads what onReceiveBundle stored, so it has to run after that method. A missing
        // CEP result is an error in either mode, and the Exception published for it carries no
        // message.
        if (addressCEP != null) {
            if(isInsert) {
                screenState.value = InserOrEditAddressState.Insert
            } else {
                screenState.value = InserOrEditAddressState.Edit
            }
        } else {
            throwableError.value = Exception()
            screenState.value = InserOrEditAddressState.Error
        }
    }

    /**
     * complement is never checked, so it may stay empty. When a field is empty, isFieldEmpty has
     * already emitted FieldEmpty, so observers see FieldEmpty and then DisableEnableForward.
     */
    fun goForward(alias: String, street: String, number: String, complement: String, district: String, city: String, state: String, reference: String) {
        if (!isFieldEmpty(alias, street, number, district, city, state, reference)) {
            screenState.value = InserOrEditAddressState.EnableForward
        } else {
            screenState.value = InserOrEditAddressState.DisableEnableForward
        }
    }

    /**
     * Only cep comes from the lookup result, and the other keys come from the typed fields. If
     * addressCEP is null, JSONObject.put with a null value leaves the "cep" key out instead of
     * storing a null.
     */
    private fun getJsonObject(apelido: String, street: String, number: String, complemento: String, bairro: String, cidade: String, estado: String, ponto_de_referencia: String): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("cep", addressCEP?.cep)
        jsonObject.put("number", number)
        jsonObject.put("complement", complemento)
        jsonObject.put("street", street)
        jsonObject.put("reference", ponto_de_referencia)
        jsonObject.put("alias", apelido)
        jsonObject.put("uf", estado)
        jsonObject.put("city", cidade)
        return jsonObject
    }


    private fun update(jsonObject: JSONObject) {
        launch {
            try {
                screenState.value = InserOrEditAddressState.Load
                screenState.value = InserOrEditAddressState.UpdateSucess
            } catch(e: Throwable) {
                screenState.value = InserOrEditAddressState.Error
                throwableError.value = e
            }
        }
    }

    private fun insert(jsonObject: JSONObject) {
        launch {
            // Load is set before the try, so the loading state is shown even when the request
            // fails at once.
            screenState.value = InserOrEditAddressState.Load
            try {
                // The returned Message is stored before InsertSucess is emitted, so it is already
                // set when observers react to that state.
                message  = repository.insert(jsonObject)
                screenState.value = InserOrEditAddressState.InsertSucess
            } catch(httpException: HttpException) {
                throwableError.value = Throwable(httpException.message())
                screenState.value = InserOrEditAddressState.Error
            } catch(e: Throwable) {
                throwableError.value = e
                screenState.value = InserOrEditAddressState.Error
            }
        }
    }

    /**
     * The fields are checked in a fixed order, and the check stops at the first empty one, so
     * FieldEmpty is emitted at most once. For example, alias "Home" with street "" emits
     * FieldEmpty and returns true without looking at later fields. isEmpty does not trim, so a
     * field holding only a space counts as filled.
     */
    private fun isFieldEmpty(apelido: String, street: String, number: String, bairro: String, cidade: String, estado: String, ponto_de_referencia: String): Boolean {
        if (apelido.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (street.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (number.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (bairro.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (cidade.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (estado.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        if (ponto_de_referencia.isEmpty()) {
            screenState.value = InserOrEditAddressState.FieldEmpty
            return true
        }
        return false
    }

    /**
     * No field check happens here. The path is chosen by isInsert as it was read from the bundle.
     */
    fun onClickInsertOrUpdate(alias: String, street: String, number: String, complement: String, district: String, city: String, state: String, reference: String) {
        val jsonObject = getJsonObject(alias, street, number, complement, district, city, state, reference)
        if (isInsert) {
            insert(jsonObject)
        } else {
            update(jsonObject)
        }
    }
}
