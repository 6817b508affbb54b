/*
 * Completes the order draft kept by SendOrderRepository and submits it, reporting progress as
 * GenericState values in screenState. insertOrder sets Load and copies the shipment, address id,
 * coupon id, restaurant guid and payment into the draft. It then serialises the draft with Gson
 * and sends it with the restaurant id to create. The created order is kept in orderSucess before
 * WithResult is posted. An HTTP failure becomes a Throwable that carries its display message, and
 * any other failure passes through unchanged.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.Shipment
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.toMessageHttpException
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import kotlinx.coroutines.launch
import retrofit2.HttpException

class CreditDebitOrMoneyPaymentModel(application: Application) :
    CoroutineViewModel(application), LifecycleObserver {

    var screenState = MutableLiveData<GenericState>()
    private var _orderRepository : OrderRepositoryKt? = null
    val throwableError = MutableLiveData<Throwable>()
    var orderSucess: OrderSucess? = null

    /**
     * Created on the first call to insertOrder and reused for every later one.
     */
    private val repository : OrderRepositoryKt
        get() {
        if(_orderRepository==null){
            _orderRepository = OrderRepositoryKt()
        }
        return _orderRepository!!
    }


    init {
        screenState.value = GenericState.Init
    }



    fun insertOrder(){

        screenState.value = GenericState.Load

        launch {
            try {

                val sendOrder = SendOrderRepository.getSendOrder()

                val shipment: Shipment = SendOrderRepository.getShipment()

                sendOrder.shipment = shipment.shipment

                sendOrder.addressId = SendOrderRepository.getAddressDelivery().id.toString()

                sendOrder.couponId = SendOrderRepository.getCoupon().id

                sendOrder.restaurantId = SendOrderRepository.getRestaurant().guid

                sendOrder.payment = SendOrderRepository.getSendOrder().payment

                // Serialisation must come after all the assignments above, or the JSON would lack
                // them.
                val order = Gson().toJson(sendOrder)

                val restaurantId = SendOrderRepository.getSendOrder().restaurantId

                // orderSucess is set before WithResult, so observers of that state can read it.
                orderSucess = repository.create(restaurantId, order)

                // PaymentFinishOrderActivity clears the draft once it has shown the order's total;
                // a failed request keeps it for a retry.
                screenState.value = GenericState.WithResult

            } catch (e: HttpException) {

                // This catch comes before the general one because HttpException is also a
                // Throwable and would otherwise be caught there.
                throwableError.value = Throwable(e.toMessageHttpException().displayMessage)

                screenState.value = GenericState.Error


            } catch (e: Throwable) {
                // Failures while reading the draft's parts also end up here, after Load was
                // already shown.
                throwableError.value = e
                screenState.value = GenericState.Error
            }


        }


    }


}
