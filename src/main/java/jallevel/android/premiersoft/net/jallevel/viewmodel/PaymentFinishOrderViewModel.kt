/*
 * Holds the order shown on the payment-finish screen, read from a Bundle, and chooses which screen
 * state to show. onReceiveBundle fills either the sent order with its success data or a pending
 * order, depending on whether the bundle has an "ORDER" entry. postReceiveBundle reads those
 * fields, so it gives a meaningful state only after onReceiveBundle has run. The delivery address
 * and cleanup go straight to SendOrderRepository.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrder
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getOrderPendency
import jallevel.android.premiersoft.net.jallevel.util.getOrderSucess
import jallevel.android.premiersoft.net.jallevel.util.getSendOrder
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersDetailsState

class PaymentFinishOrderViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    var screenState: MutableLiveData<OrdersDetailsState> = MutableLiveData()
    var sendOrder: SendOrder? = null
    var orderSucess: OrderSucess? = null
    var orderPendency: OrderPendency? = null
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    init {
        screenState.value = OrdersDetailsState.Init
    }

    override fun onReceiveBundle(bundle: Bundle) {
        // The "ORDER" key only picks the branch; the values themselves come from the getSendOrder,
        // getOrderSucess and getOrderPendency extensions.
        if (bundle.getSerializable("ORDER") != null) {
            sendOrder = bundle.getSendOrder()
            orderSucess = bundle.getOrderSucess()
        } else {
            orderPendency = bundle.getOrderPendency()
        }
    }

    override fun postReceiveBundle() {
        // sendOrder is checked first, and if neither field was filled the screen goes to Error.
        if(sendOrder != null) {
            screenState.value = OrdersDetailsState.WithResult
        } else if (orderPendency != null) {
            screenState.value = OrdersDetailsState.WithResultPendency
        } else {
            screenState.value = OrdersDetailsState.Error
        }
    }

    fun addressDelivery(): Address{

        return SendOrderRepository.getAddressDelivery()

    }


    /**
     * Clears the stored order, coupon and the same delivery address that addressDelivery reads
     * from SendOrderRepository.
     */
    fun clearOrder() {
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearAddressDelivery()
        SendOrderRepository.clearCoupon()
    }

}
