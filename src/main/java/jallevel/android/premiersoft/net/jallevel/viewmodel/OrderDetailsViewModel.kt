/*
 * Holds one order for a details screen and loads its restaurant's details on request. The order
 * arrives from a Bundle in onReceiveBundle, and postReceiveBundle turns its presence into
 * WithResult and its absence into Error. getRestaurant fetches inside a coroutine and stores the
 * result in restaurantDetail before announcing WithProductsResult. Observers that read the field
 * after that state therefore find it filled.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getOrder
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersDetailsState
import kotlinx.coroutines.launch
import retrofit2.HttpException

class OrderDetailsViewModel: CoroutineViewModel, LifecycleObserver {

    /**
     * Built on first use by getRepository, since no constructor here takes a repository.
     */
    private lateinit var _repository: RestaurantRepositoryKt
    /**
     * Only this class can assign it, through onReceiveBundle or setOrder.
     */
    var order: Order? = null
        private set
    var screenState: MutableLiveData<OrdersDetailsState> = MutableLiveData()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()

    var restaurantDetail: RestaurantDetail? = null

    constructor(application: Application): super(application)
    {
        screenState.value = OrdersDetailsState.Init
    }

    override fun onReceiveBundle(bundleArgs: Bundle) {
        // Whatever the Bundle extension returns, null included, replaces the current order.
        this.order = bundleArgs.getOrder()
    }

    private fun getRepository(): RestaurantRepositoryKt {
        if (!this::_repository.isInitialized) {
            _repository = RestaurantRepositoryKt()
        }
        return _repository
    }

    override fun postReceiveBundle() {
        // Reads the order as left by whichever of onReceiveBundle or setOrder ran last.
        if (order != null) {
            screenState.value = OrdersDetailsState.WithResult
        } else {
            screenState.value = OrdersDetailsState.Error
        }
    }


    /**
     * Changes the order without publishing any state, so screenState keeps its previous value.
     */
    fun setOrder(order: Order?) {
        this.order = order
    }

    fun getRestaurant(id: String) {
        launch {
            try {
                // The fetch completes before the next line runs, so the state below is set only
                // after restaurantDetail holds the result.
                restaurantDetail = getRepository().fetchRestaurantDetail(id)

                screenState.value = OrdersDetailsState.WithProductsResult
            } catch (error: HttpException) {
                // Retrofit raises HttpException for non-success HTTP responses. In this branch
                // screenState is set before throwableError.
                screenState.value = OrdersDetailsState.Error
                throwableError.value = (error)
            } catch (error: Exception)
            {
                // other failures publish Error and the exception too
                screenState.value = OrdersDetailsState.Error
                throwableError.value = (error)
            }
        }
    }



}
