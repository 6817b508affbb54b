/*
 * Runs the search screen's network calls and holds their results in public fields that the view
 * reads after a state change. Each fetch method launches a coroutine that calls the repository,
 * stores the answer in a field (data, listCuisines, highlights or restaurantDetail), then sets
 * screenState to a GenericState naming which result is ready. Failures put the exception in
 * throwableError and usually set GenericState.Error. The search fields all read the shared filter,
 * which reFetch replaces and onTextChanged edits in place.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.search

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.SearchDishesRestaurants
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.HttpException

class SearchViewModel(application: Application)
    : CoroutineViewModel(application), LifecycleObserver {

    /**
     * Filled only by loadData, and meant to be read once screenState becomes WithResultRestaurant.
     */
    var restaurantDetail: RestaurantDetail? = null
    var listCuisines: MutableList<ICuisines.Cuisines> = mutableListOf()
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    /**
     * Cleared in place before each search, but on success the whole object is replaced, so the
     * view should read it again after WithResult rather than keep the old reference.
     */
    var data = SearchDishesRestaurants(arrayListOf<Restaurant>(), arrayListOf<Product>())
    var highlights: MutableList<Product> = mutableListOf()
    val throwableError: MutableLiveData<Throwable> = MutableLiveData()
    private var _repository: RestaurantRepositoryKt? = null
    var filter = Filter()
    private var searchJob: Job? = null

    /**
     * The repository is created on first use and the same instance is reused for every later call.
     */
    private val repository: RestaurantRepositoryKt
        get() {
            if (_repository == null) {
                _repository = RestaurantRepositoryKt()
            }
            return _repository!!
        }

    init {
        screenState.value = GenericState.Init
    }

    fun fetch() {
        screenState.value = GenericState.Reload
        fetchData()
    }

    /**
     * Old highlights are dropped before the call. On failure the error is always published, but
     * the screen moves to Error only for an HttpException.
     */
    fun fetchHighlightDetail(highlightID: String) {
        highlights.clear()
        launch {
            try {
                highlights.addAll(repository.fetchHighlightDetail(highlightID))
                screenState.value = GenericState.WithResultHighlightDetail
            } catch (t: Exception) {
                highlights.clear()
                throwableError.value = t
                if (t is HttpException)
                    screenState.value = GenericState.Error
            }
        }
    }

    private fun fetchData() {
        data.apply {
            restaurants.clear()
            products.clear()
        }

        // A new search cancels the one still running, so an older answer can't replace it
        searchJob?.cancel()
        searchJob = launch {
            try {
                // The repository answer is converted with toModel and becomes the new data object.
                data = repository.search(filter).run { toModel() }
                screenState.value = GenericState.WithResult
            } catch (t: Throwable) {
                // A cancelled search has been replaced by a newer one, so it leaves data and
                // screen state for that search to set.
                if (t is CancellationException) return@launch
                data.apply {
                    restaurants.clear()
                    products.clear()
                }
                throwableError.value = t
                screenState.value = GenericState.Error
            }
        }
    }

    fun reFetch(filter: Filter) {
        this.filter = filter
        screenState.value = GenericState.Reload
        fetchData()
    }

    /**
     * Only the search text of the current filter changes, so any other filter settings carry over
     * to this search.
     */
    fun onTextChanged(search: String) {
        filter.search = search
        screenState.postValue(GenericState.Reload)
        fetchData()
    }

    fun fetchCusines() {
        listCuisines.clear()
        data.apply {
            restaurants.clear()
            products.clear()
        }

        // The button stays disabled while cuisines load. The finally block sets EnableButton last,
        // after either WithResultCusines or Error.
        screenState.value = GenericState.DisableButton
        launch {
            try {
                listCuisines.apply {
                    clear()
                    addAll(repository.fetchCuisines())
                    screenState.value = GenericState.WithResultCusines
                }
            } catch (t: Throwable) {
                data.apply {
                    restaurants.clear()
                    products.clear()
                }
                throwableError.value = t
                screenState.value = GenericState.Error
            } finally {
                screenState.value = GenericState.EnableButton
            }
        }
    }

    private fun loadData(id: String) {
        launch {
            try {
                restaurantDetail = repository.fetchRestaurantDetail(id)
                screenState.value = GenericState.WithResultRestaurant
            } catch (t: Throwable) {
                // Unlike the other fetches, this sets Error before publishing the exception.
                screenState.value = GenericState.Error
                throwableError.value = t
            }
        }
    }

    /**
     * Sets Load so the view can show progress, then starts the detail request for the given id.
     */
    fun load(id: String) {
        screenState.value = GenericState.Load
        loadData(id)
    }
}
