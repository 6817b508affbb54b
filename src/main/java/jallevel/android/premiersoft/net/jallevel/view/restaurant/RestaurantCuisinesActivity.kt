/*
 * Lists the restaurants of one cuisine that the caller puts in the launching intent. `start()`
 * adds the cuisine to the intent, and `initViewModel` passes the intent extras to the view model
 * through BundleAwareViewModelFactory. The activity observes the view model's `screenState` and
 * turns each GenericState into the visibility of the progress bar, list and swipe-refresh spinner.
 * Search input is debounced with a Timer for 1000 ms before `viewModel.onTextChanged` runs.
 * Tapping a restaurant opens RestaurantActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.util.addCuisine
import jallevel.android.premiersoft.net.jallevel.view.adpters.RestaurantsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.RestaurantsHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.RestaurantCuisinesViewModel
import kotlinx.android.synthetic.main.act_restaurants_cuisines.*
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the click listener for the restaurant rows and as a swipe-refresh listener.
 */
class RestaurantCuisinesActivity : AppCompatActivity(), LifecycleOwner, RestaurantsHolder.ViewHolderListener, SwipeRefreshLayout.OnRefreshListener {


    override fun onClickRestaurant(restaurant: Restaurant) {
        // RestaurantActivity receives the tapped restaurant as an extra.
        val intent = Intent(this, RestaurantActivity::class.java)
        // The extra is keyed by the Restaurant class name.
        intent.putExtra(Restaurant::class.java.name, restaurant)
        startActivity(intent)
    }

    override fun onRefresh() {
        // Reload only asks the view model; any resulting view changes arrive through the
        // `screenState` observer.
        viewModel.reload()
    }

    /**
     * Created in `initRecycleView`; `onShowResult` updates it with a safe call.
     */
    private var adapter: RestaurantsAdapter? = null
    private lateinit var viewModel: RestaurantCuisinesViewModel

    // pending delayed search; replaced on each new input
    private var searchTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_restaurants_cuisines)
        // Must run before `initView`, because `initToolbar` reads `viewModel`, and a lateinit
        // property read too early throws.
        initViewModel()
        initView()

    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()

        swiperefresh.setOnRefreshListener { viewModel.reload() }

        edit_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Each edit cancels the pending search and schedules a new one in 1000 ms; typing
                // "pizza" with under a second between keys leads to one call with "pizza". The
                // task reads the field's text when it fires, not `s`.
                searchTimer?.cancel()
                searchTimer = Timer()
                searchTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        viewModel.onTextChanged(edit_search.text.toString())
                    }
                }, 1000)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Tapping the field repeats the same delayed search with the current text.
        edit_search.setOnClickListener {
            searchTimer?.cancel()
            searchTimer = Timer()
            searchTimer?.schedule(object : TimerTask() {
                override fun run() {
                    viewModel.onTextChanged(edit_search.text.toString())
                }
            }, 1000)
        }

        // Tapping the title closes the screen.
        tv_toolbar_title.setOnClickListener { finish() }

    }

    private fun initInsideMenu() {
    }

    private fun initMensage() {
    }

    private fun initToolbar() {
        val cuisine = viewModel.cuisine
        // The title shows the description of the cuisine held by the view model.
        tv_toolbar_title.text = cuisine.description
    }

    private fun onReLoad() {
        // Reload only hides the progress bar; the list keeps its current contents until a later
        // state changes them.
        toggleProgressBar(false)
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = RestaurantsAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        val extras = intent.extras
        val factory = BundleAwareViewModelFactory(
                extras, ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        // The view model is scoped to this activity, and the factory gives it the launch extras.
        viewModel = ViewModelProviders.of(this, factory).get(RestaurantCuisinesViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it react to this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, object : Observer<GenericState> {
            override fun onChanged(state: GenericState?) {
                // Assumes `screenState` never emits null; `!!` would throw on a null value.
                changeScreenState(state!!)
            }
        })

    }


    private fun changeScreenState(newState: GenericState) {

        // Each branch only sets view visibility and data; none of them calls the view model back.
        when (newState) {
            GenericState.Init -> {
                onInitScreen()
            }
            GenericState.Load -> {
                onLoad()
            }
            GenericState.Reload -> {
                onReLoad()
            }
            GenericState.Error -> {
                onShowError()
            }
            GenericState.ResultEmpty -> {
                onShowEmptyResult()
            }
            GenericState.WithResult -> {
                onShowResult()
            }
        }
    }

    /**
     * Error and empty results show the same views: progress and list hidden, spinner stopped.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
    }

    private fun toggleViewList(show: Boolean) {
        recycler_view.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleProgressBar(show: Boolean) {
        progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleViewEmptyResult(show: Boolean) {
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        // The list shows `viewModel.listFilter` each time a WithResult state arrives.
        adapter?.dataSource = viewModel.listFilter
        toggleViewList(true)
        toggleViewEmptyResult(false)
        toggleViewSwiperefresh(false)
    }

    private fun toggleViewSwiperefresh(isRefreshing: Boolean) {
        // Setting false stops the pull-to-refresh spinner once a result, empty result or error
        // arrives.
        swiperefresh.isRefreshing = isRefreshing
    }

    private fun onLoad() {
        // Load only shows the progress bar and leaves the list as it is.
        toggleProgressBar(true)
    }

    private fun onInitScreen() {
        // Runs `initView` again, so the adapter, title and listeners are set up again on each Init
        // state.
        initView()
        toggleProgressBar(false)
    }

    companion object {

        fun start(ctx: Context, cuisine: ICuisines.Cuisines) {
            // `addCuisine` writes the cuisine into the intent, and `initViewModel` reads the same
            // extras to build the view model.
            val intent = Intent(ctx, RestaurantCuisinesActivity::class.java)
            intent.addCuisine(cuisine)
            ctx.startActivity(intent)
        }

    }

}
