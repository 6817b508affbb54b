/*
 * Holds one restaurant's screen data and drives its UI through screenState. Each action launches a
 * coroutine that calls the repository, stores the result in a public field (lastFavorite, ratings
 * or restaurantDetail), and only then sets a result state, so observers can read the field as soon
 * as the state changes. On failure, throwableError is filled before the Error state is set. The
 * load action emits Load synchronously before its coroutine starts.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel.restaurant

import android.app.Application
import android.util.Log

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Rating
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersDetailsState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class RestaurantViewModelKt(application: Application): CoroutineViewModel(application), LifecycleObserver {

    private lateinit var _repository: RestaurantRepositoryKt

    var mRestaurant = MutableLiveData<Restaurant>()

    /**
     * Stays null until a detail fetch succeeds; a later failed fetch leaves the previous value in
     * place.
     */
    var restaurantDetail: RestaurantDetail? = null
    val throwableError =MutableLiveData<Throwable>()

    var screenState = MutableLiveData<GenericState>()
    var lastFavorite: Boolean? = null
    var ratings: MutableList<Rating> = mutableListOf()

    // Creates the repository on first use
    private val repository: RestaurantRepositoryKt
        get() {
            if (!this::_repository.isInitialized) {
                _repository = RestaurantRepositoryKt()
            }
            return _repository
        }

    init {
        // Every new instance starts in Init before any action has run.
        screenState.value = GenericState.Init
    }

    fun setRestaurant(restaurant: Restaurant){
        mRestaurant.value = restaurant
    }

    /**
     * Returns the same LiveData that setRestaurant writes to, not a copy.
     */
    fun getRestaurant(): MutableLiveData<Restaurant> {
        return mRestaurant
    }

    fun favorite(id: String, isFavorite: Boolean){
        launch {
            try {
                // The request body has the form {"favorite": true} or {"favorite": false}.
                val body = JSONObject()
                body.put("favorite", isFavorite)
                repository.favorite(id, body)
                // Updated only after the repository call returns without throwing, so a failed
                // request keeps the earlier value, or null if none has succeeded.
                lastFavorite = isFavorite
                screenState.value = GenericState.FavoriteResult
            }catch (he: HttpException){
                // The error first: the activity reads it as soon as it sees the Error state.
                throwableError.value = he
                screenState.value = GenericState.Error
            }catch (ex: Exception){
                throwableError.value = ex
                screenState.value = GenericState.Error
            }
        }
    }

    fun rating(id: String){
        // Replaced before the coroutine starts, so readers see an empty list until RatingResult
        // arrives.
        ratings = mutableListOf()
            launch {
                try {
                    // For rates of null, 0 and 3, only the entry rated 3 is kept.
                    val data = repository.rating(id).ratings
                    // Filter to include only rate >= 1
                    ratings.addAll(data.filter { it.rate != null && it.rate!! >= 1 })
                    screenState.value = GenericState.RatingResult

                }catch (he: HttpException){
                    // The error first: the fragment reads it as soon as it sees the Error state.
                    throwableError.value = he
                    screenState.value = GenericState.Error
                }catch (ex: Exception){
                    Log.e("Error", ex.toString())
                    throwableError.value = ex
                    screenState.value = GenericState.Error
                }
            }
    }

    /**
     * Private, so it is reached only through load, which sets the Load state first.
     */
    private fun loadData(id: String){
        launch {
            // Any failure moves the screen to Error, its throwable set first for the observers.
            try {
                restaurantDetail = repository.fetchRestaurantDetail(id)
                screenState.value = GenericState.WithResult
                // LiveData delivers both values to active observers in order; an inactive observer
                // sees only WithProductsResult when it becomes active.
                screenState.value = OrdersDetailsState.WithProductsResult
            }catch (he: HttpException){
                throwableError.value = he
                screenState.value =  GenericState.Error
            }catch (ex: Exception){
                throwableError.value = ex
                screenState.value = GenericState.Error
            }
        }
    }

    fun load(id: String){
        screenState.value = GenericState.Load
        loadData(id)
    }

}
