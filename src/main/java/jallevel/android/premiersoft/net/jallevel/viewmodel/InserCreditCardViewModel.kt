/*
 * Backs a screen for entering a credit card. Each text-change handler writes one field of
 * creditCard and republishes canAddCreditCard. register converts the card to JSON with Gson and
 * sends it to the repository inside a coroutine. screenState starts at Init, moves to Load when
 * register is called, then ends at WithResult or at Error, with the cause put in throwableError.
 * The repository is created on first use and reused afterwards.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.repository.CreditCardRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.toMessageHttpException
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import kotlinx.coroutines.launch
import retrofit2.HttpException

open class InserCreditCardViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver  {

    private lateinit var _repository: CreditCardRepositoryKt

    val canAddCreditCard = MutableLiveData<Boolean>()
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()
    var message: Message = Message("", "", false)
    var creditCard: CreditCard = CreditCard("", "", "","","","","")

    init {
        screenState.value = GenericState.Init
    }

    private fun getRepository () : CreditCardRepositoryKt{
        if (!::_repository.isInitialized) {
            _repository = CreditCardRepositoryKt()
        }
        return _repository
    }

    fun register(){
        screenState.value = GenericState.Load

        // Load is set before launching so the UI shows loading at once. A failure moves the
        // screen to Error, an HttpException with the server's message.
        launch {
            try {
                getRepository().insert(Gson().toJson(creditCard))
                screenState.value = GenericState.WithResult
            } catch (ex: HttpException) {
                // HTTP failures become a Throwable carrying only the display message from
                // toMessageHttpException, while other errors below are passed on unchanged.
                throwableError.value = Throwable(ex.toMessageHttpException().displayMessage)
                screenState.value = GenericState.Error
            } catch (ex: Throwable) {
                throwableError.value = ex
                screenState.value = GenericState.Error
            }
        }
    }

    fun afterCardNameTextChanged(holderName: String) {
        creditCard.holderName = holderName
        validateRequiredFields()
    }

    fun afterCardNumberTextChanged(number: String) {
        creditCard.cardNumber = number
        validateRequiredFields()
    }

    fun afterCardExpirateDateTextChanged(dataExpirate: String) {
        // Slashes are stripped, so "12/25" is stored as "1225".
        creditCard.dueDate = dataExpirate.replace("/","")
        validateRequiredFields()
    }

    fun afterCardCvvTextChanged(cvv: String) {
        creditCard.cvv = cvv
        validateRequiredFields()
    }

    private fun validateRequiredFields(){
        // All four fields must be non-empty. A field holding only spaces still counts as filled,
        // and the other creditCard fields are not checked.
        val canAdd = !creditCard.cardNumber.isNullOrEmpty() &&
                !creditCard.cvv.isNullOrEmpty() &&
                !creditCard.holderName.isNullOrEmpty() &&
                !creditCard.dueDate.isNullOrEmpty()
        // postValue lets the handlers run on any thread, and when posts come quickly, observers
        // see only the latest value.
        canAddCreditCard.postValue(canAdd)
    }
}
