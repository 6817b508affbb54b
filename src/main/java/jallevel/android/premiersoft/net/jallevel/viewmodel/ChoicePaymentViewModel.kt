/*
 * Drives a card-payment screen by publishing each step on screenState. insertOrder, pay and
 * onClickDelete set Load before starting work in a coroutine from launch; they end in a success
 * state or in Error, with the failure placed in throwableError. fetch loads the saved cards into
 * list and the per-person split into valueTotal before it signals WithResult. insertOrder builds
 * the order from values held in SendOrderRepository, sends it as JSON and keeps the reply in
 * orderSuccess. pay charges an order with a chosen card and overwrites that same field.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SplitPendency
import jallevel.android.premiersoft.net.jallevel.repository.CreditCardRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.toMessageHttpException
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class ChoicePaymentViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    private val TAG = ChoicePaymentViewModel::class.java.simpleName
    private lateinit var _repository: CreditCardRepositoryKt
    private lateinit var _orderRepository: OrderRepositoryKt
    /**
     * Holds an empty SplitPendency until fetch replaces it with the computed split.
     */
    var valueTotal:SplitPendency =SplitPendency()
    var list: List<CreditCard> = ArrayList()
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    var orderSuccess: OrderSucess? = null
    val throwableError = MutableLiveData<Throwable>()
    /**
     * Only displayMessage is ever changed here, and only by onClickDelete.
     */
    var message:Message =Message("", "",false)



    init {

        // Starting at Init gives observers a defined state before any request runs.
        screenState.value = GenericState.Init


    }

    // Repositories are created on first use
    private val repository: CreditCardRepositoryKt
        get() {
            if (!::_repository.isInitialized) {
                _repository = CreditCardRepositoryKt()
            }
            return _repository
        }
    private val repositoryOrder: OrderRepositoryKt
        get() {
            if (!::_orderRepository.isInitialized) {
                _orderRepository = OrderRepositoryKt()
            }
            return _orderRepository
        }

    fun insertOrder() {
        screenState.value = GenericState.Load
        launch {
            try {
                // Each order field is copied from SendOrderRepository's stored values, so those
                // values must be filled before this runs. The address id is sent as a string.
                val sendOrder = SendOrderRepository.getSendOrder()
                val shipment = SendOrderRepository.getShipment()
                sendOrder.shipment = shipment.shipment
                sendOrder.addressId = SendOrderRepository.getAddressDelivery().id.toString()
                sendOrder.couponId = SendOrderRepository.getCoupon().id
                sendOrder.restaurantId = SendOrderRepository.getRestaurant().guid
                val jsonObject = Gson().toJson(sendOrder)

                orderSuccess = repositoryOrder.create(sendOrder.restaurantId, jsonObject)

                screenState.value = GenericState.InsertSucess
            } catch (httpException: HttpException) {
                // HTTP failures become the Error state with the parsed display message rather
                // than the raw body; any other failure with its own.
                throwableError.value = Throwable(httpException.toMessageHttpException().displayMessage)
                screenState.value = GenericState.Error
            } catch (throwable: Throwable) {
                throwableError.value = throwable
                // throwableError is set before Error so that an observer reacting to Error can
                // already read the cause.
                screenState.value = GenericState.Error
            }
        }
    }

    fun pay(orderId: String, cardId: Int) {
        screenState.value = GenericState.Load
        launch {
            try {

                val json = JSONObject()
                // For cardId 7 the request body is {"cardId":7}.
                json.put("cardId", cardId)

                // This replaces any OrderSucess kept from insertOrder with the payment response.
                orderSuccess = repositoryOrder.pay(orderId, json.toString())
                screenState.value = GenericState.InsertSucess
            } catch (httpException: HttpException) {
                throwableError.value = Throwable(httpException.toMessageHttpException().displayMessage)
                screenState.value = GenericState.Error
            } catch (throwable: Throwable) {
                throwableError.value = throwable
                screenState.value = GenericState.Error
            }
        }
    }


    fun fetch() {

        // Unlike the other actions, fetch does not set Load first, so the state moves straight
        // from its current value to WithResult or Error.
        launch {
            try {
                list = repository.fetch()
                val orderTotal = SendOrderRepository.getOrderTotal()
                val sendOrder = SendOrderRepository.getSendOrder()
                // The total is divided among the friends plus the user. With two entries in
                // friendsId the total is split 3 ways; with none, 1.
                valueTotal =repository.getSplit(orderTotal,sendOrder.friendsId.size + 1)
                screenState.value = GenericState.WithResult
            } catch (throwable: Throwable) {
                // HTTP failures here keep the raw exception rather than being turned into a
                // display message as in insertOrder and pay.
                throwableError.value = throwable
                screenState.value = GenericState.Error
            }
        }
    }

    fun onClickDelete(card: CreditCard) {
        screenState.value = GenericState.Load
        launch {
            try {
                repository.delete(card)
                // The text is set before DeleteSucess is published so observers can show it. list
                // is not changed here; a later fetch reloads it.
                message.displayMessage="Deletado com sucesso"
                screenState.value = GenericState.DeleteSucess
            } catch (throwable: Throwable) {
                throwableError.value = throwable
                screenState.value = GenericState.Error
            }
        }
    }

}
