/*
 * Loads a coupon list and checks one coupon against the order value. Progress goes out as
 * CouponsState values in screenState, and failures go out in throwableError. loadCoupons and
 * reloadCoupons differ only in the state they set first, and both then run loadData, which fills
 * list. onReceiveBundle supplies valueOrder. Until it runs, valueOrder stays 0, so a coupon passes
 * onClickApply only if its minimum is negative. A successful apply stores message and coupon
 * before posting ValidatedCoupon, so observers of that state can read them.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.repository.CouponRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.getValueOrder
import jallevel.android.premiersoft.net.jallevel.view.states.CouponsState
import kotlinx.coroutines.launch

class CouponsViewModel(application: Application) : CoroutineViewModel(application),
    LifecycleObserver {


    var screenState: MutableLiveData<CouponsState> = MutableLiveData()
    lateinit var list : ArrayList<Coupon>
    private var _repository: CouponRepository? = null
    var valueOrder = 0f
    val throwableError = MutableLiveData<Throwable>()
    lateinit var message: Message
    var coupon:Coupon? = null

    /**
     * The repository is created on first access and reused for every later fetch and apply.
     */
    private val repository: CouponRepository
        get() {
            if (_repository == null) {
                _repository = CouponRepository()
            }
            return _repository!!
        }

    init {

        screenState.value = CouponsState.Init
        list = ArrayList()
    }

    override fun onReceiveBundle(bundle: Bundle) {
        valueOrder = bundle.getValueOrder()

    }



    private fun loadData() {
        launch {
            try {
                val response = repository.fetch()

                // A non-empty response replaces the list. An empty one keeps earlier coupons, shown
                // again, and reports ResultEmpty only if none were ever loaded.
                if(response.isNotEmpty()){
                    list.clear()
                    list.addAll(getListApplied(response))
                    screenState.value = CouponsState.WithResult
                }else if(list.isEmpty()){
                    // postValue applies the state later on the main thread, while the other
                    // branches assign it at once.
                    screenState.postValue(CouponsState.ResultEmpty)
                }else{
                    screenState.value = CouponsState.WithResult
                }

            } catch (throwable: Throwable) {
                screenState.value = CouponsState.Error
                throwableError.value = throwable
            }
        }
    }

    /**
     * Returns the response's coupons unchanged as a new List, which loadData copies into list.
     */
    private fun getListApplied(response: ArrayList<Coupon>):List<Coupon> {

        return response.map { it }
    }

    fun loadCoupons() {
        screenState.value = CouponsState.Load
        loadData()
    }

    fun reloadCoupons() {
        screenState.value = CouponsState.Reload
        loadData()
    }

     fun onClickApply(coupon: Coupon){

        // The check is strict, so a coupon with a minimum of 50 is rejected for an order of
        // exactly 50. A null minValue throws here, outside the coroutine and before any request is
        // made.
        if (coupon.minValue!! < valueOrder){

            launch {

            try {
                message =  repository.applyAsync(coupon.id)
                // The coupon is recorded only after applyAsync returns, so a failed apply leaves
                // the previous coupon in place.
                this@CouponsViewModel.coupon = coupon
                screenState.value = CouponsState.ValidatedCoupon

            } catch (throwable: Throwable) {
                throwableError.value = throwable
               screenState.value = CouponsState.Error
           }
       }}else{

            val value = FormatHelper.formatPrice(coupon.minValue)+". Não considera a taxa de entrega."
            val message = "Este cupom só pode ser aplicado em pedidos acima de $value"

            // The error is set before the state, so an observer reacting to
            // InvalidatedCouponMinValue already finds the text that holds the formatted minimum.
            throwableError.value = Throwable(message)
            screenState.value = CouponsState.InvalidatedCouponMinValue


        }


    }


}
