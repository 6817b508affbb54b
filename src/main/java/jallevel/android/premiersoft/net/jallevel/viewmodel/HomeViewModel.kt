/*
 * Loads the home screen's restaurants, highlights, cuisines and pending orders from repositories
 * inside coroutines and reports progress through the screenState LiveData, with failures also sent
 * through throwableError. fetch fills the three public lists in place and ends in WithResult or
 * Error. getPendencies stores a single OrderPendency and signals WithResultPendency.
 * updateUserData saves fresh user data and stores the pending order count in a plain field.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.repository.FilterRepository
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import java.util.ArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HomeViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver {
    /**
     * A plain field, not LiveData, so nothing is notified when updateUserData changes it.
     */
    var count: Int = 0
    private var _orderRepository: OrderRepositoryKt? = null

    /**
     * Stays null until getPendencies succeeds; it is assigned before WithResultPendency is posted,
     * so an observer reacting to that state can read it.
     */
    var pendencies: OrderPendency? = null

    private var _restaurantRepository: RestaurantRepositoryKt? = null

    // Repositories are created on first use
    private val repositoryOrder: OrderRepositoryKt
        get() {
            if (_orderRepository == null) {
                _orderRepository = OrderRepositoryKt()
            }
            return _orderRepository!!
        }

    private val repository: RestaurantRepositoryKt
        get() {
            if (_restaurantRepository == null) {
                _restaurantRepository = RestaurantRepositoryKt()
            }
            return _restaurantRepository!!
        }

    /**
     * With no authentication it launches nothing and leaves screenState unchanged.
     */
    fun getPendencies() {
        if (MainRepository.get().authentication != null) {
            launch {
                try {
                pendencies = repository.getPendencies()
                screenState.value = GenericState.WithResultPendency
                }    catch (error: Throwable) {
                    screenState.value = GenericState.Error
                    throwableError.value = error
                }

            }
        }
    }

    /**
     * These lists are filled in place and never replaced, so any holder of a reference sees each
     * new fetch.
     */
    var listHighlight: MutableList<IHighlight.Highlight> = ArrayList()
    var listCuisines: MutableList<ICuisines.Cuisines> = ArrayList()
    var listRestaurant: MutableList<Restaurant> = ArrayList()

    var screenState = MutableLiveData<GenericState>()

    val throwableError = MutableLiveData<Throwable?>()

    /**
     * Must stay below the screenState declaration: property initializers and init blocks run in
     * source order, and screenState would still be unset here otherwise.
     */
    init {
        screenState.value = GenericState.Init
    }

    fun fetch() {
        screenState.value = GenericState.Load

        launch {
            // Clearing first keeps a repeated fetch from adding duplicates to earlier results.
            listHighlight.clear()
            listCuisines.clear()
            listRestaurant.clear()
            try {
                // If any of the three requests throws, the catch empties all lists, so an Error
                // state never comes with partial data.
                listRestaurant.addAll(repository.fetch())
                listHighlight.addAll(repository.fetchHighlight())

                // If fetchCuisines returns something other than an ArrayList, this cast throws and
                // the catch reports Error.
                val listTemp = repository.fetchCuisines() as ArrayList<ICuisines.Cuisines>
                // A copy: the filter keeps every cuisine, not only the highlighted ones
                FilterRepository.cousines = ArrayList(listTemp)

                // Only highlighted cuisines are shown on the home screen
                listTemp.removeAll { !it.highlight }
                listCuisines.addAll(listTemp)
                screenState.value = GenericState.WithResult
            }  catch (error: Throwable) {
                listHighlight.clear()
                listHighlight.addAll(ArrayList())
                listCuisines.clear()
                listCuisines.addAll(ArrayList())
                listRestaurant.clear()
                listRestaurant.addAll(ArrayList())

                // The cause is set before the Error state, so an observer of Error can already
                // read it.
                throwableError.value = error

                screenState.value = GenericState.Error
            }
        }

    }

    fun updateUserData() {
        // GlobalScope keeps this running after the ViewModel is cleared. If getUserData or
        // saveUser throws, count is not requested and is set to 0.
        GlobalScope.launch {
            try {
                val userRepository = UserRepositoryKt()
                MainRepository.get().saveUser(userRepository.getUserData())
                // A null count, or any exception from the requests, leaves count at 0.
                count = repositoryOrder.getPendingCountOrders().count ?: 0

            } catch (e: Exception){
                count = 0
            }
        }
    }

    fun onClickCart() {
    }

}
