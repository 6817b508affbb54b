/*
 * Loads the user's orders and sends a rating for one order, reporting progress through screenState
 * and failures through throwableError. load sets Load and starts a coroutine that refills
 * ordersList from the repository, then posts WithResult, ResultEmpty or Error. rating posts
 * WithResult or Error and keeps the returned Message. ordersList and message hold the data that
 * goes with a WithResult state, and both paths share one lazily created repository.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class OrdersViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    var ordersList: MutableList<Order> = mutableListOf<Order>()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()
    /**
     * Null until getOrderRepository first runs, so other code should reach it only through that
     * method.
     */
    private var _orderRepository: OrderRepositoryKt? = null
    var message: Message? = null

    init {
        screenState.value = GenericState.Init
    }

    // Creates the repository lazily on first use
    private fun getOrderRepository(): OrderRepositoryKt {
        if(_orderRepository == null) {
            _orderRepository = OrderRepositoryKt()
        }
        return _orderRepository as OrderRepositoryKt
    }

    fun load() {
        screenState.value = GenericState.Load
        loadOrders()
    }

    /**
     * Builds the body from rate and comment (rate 5 with comment "ok" gives
     * {"rate":5,"comment":"ok"}) and sends it as a string. On success it keeps the reply in
     * message; HTTP and other failures both post Error and put the throwable in throwableError.
     */
    fun rating(restaurantGuid: String, orderGuid: String, rate: Int, comment: String) {
        val json = JSONObject()
        json.put("rate", rate)
        json.put("comment", comment)

        launch {
            try {
                message = getOrderRepository().rating(restaurantGuid, orderGuid, json.toString())
                screenState.value = GenericState.WithResult
            } catch (httpException: HttpException) {
                throwableError.value = httpException
                screenState.value = GenericState.Error
            } catch (e: Exception) {
                throwableError.value = e
                screenState.value = GenericState.Error
            }

        }
    }

    private fun loadOrders() {
        launch {
            // Cleared before the fetch so a reload does not append to the previous orders.
            ordersList.clear()
            try {
                ordersList.addAll(getOrderRepository().fetch())
                // An empty fetch is not treated as a failure and shows as ResultEmpty.
                if (!ordersList.isEmpty()) {
                    screenState.value = GenericState.WithResult
                } else {
                    screenState.value = GenericState.ResultEmpty
                }
            } catch (error: Exception) {
                // After a failed fetch the list is empty, so no earlier orders sit behind the
                // Error state.
                ordersList.clear()
                ordersList.addAll(ArrayList<Order>())
                throwableError.value = error
                screenState.value = GenericState.Error
            }
        }
    }

    fun reloadOrders() {
        // Observers see Reload and then, straight away, Load from load().
        screenState.value = GenericState.Reload
        load()
    }

}
