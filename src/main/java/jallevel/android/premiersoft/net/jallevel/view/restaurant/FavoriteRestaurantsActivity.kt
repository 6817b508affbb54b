/*
 * Shows the user's favorite restaurants as a swipe-to-refresh list driven by
 * FavoriteRestaurantsViewModel. onCreate only binds the view model. The views are wired up when
 * the observed screen state reaches Init, which also starts the fetch, and each later state
 * toggles the progress bar, list, empty view and refresh indicator. Tapping a restaurant opens
 * RestaurantActivity for a result. A returned id is removed from the adapter, and the screen falls
 * back to the empty view when no items remain.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.view.adpters.RestaurantsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.RestaurantsHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.FavoriteRestaurantsViewModel

import kotlinx.android.synthetic.main.act_favorite_restaurantes.*

class FavoriteRestaurantsActivity : AppCompatActivity(), LifecycleOwner,
        RestaurantsHolder.ViewHolderListener,
        SwipeRefreshLayout.OnRefreshListener {
    // Stays null until initRecycleView runs on the Init state, so every use goes through a safe
    // call.
    private var adapter: RestaurantsAdapter? = null
    private lateinit var viewModel: FavoriteRestaurantsViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_favorite_restaurantes)
        initViewModel()
    }

    // Request code 222 must match the check in onActivityResult. The restaurant is passed under
    // its class name as the extra key.
    override fun onClickRestaurant(restaurant: Restaurant) {
        val intent = Intent(this, RestaurantActivity::class.java)
        intent.putExtra(Restaurant::class.java.name, restaurant)
        startActivityForResult(intent, 222)
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()
        // A pull asks the view model to reload. The spinning indicator is cleared only by the
        // WithResult and ResultEmpty states.
        swiperefresh.setOnRefreshListener { this.onRefresh() }
    }

    override fun onRefresh() {
        viewModel.reload()
    }

    private fun initMensage() {
        ept_view__tv__message1.text = resources.getString(R.string.no_favorite_restaurant)
        ept_view__tv__message2.text = resources.getString(R.string.how_about_choosing_the_best_restaurants)

    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    private fun initToolbar() {
        initStatusBarColorManager()
        tv_toolbar_title.text = resources.getString(R.string.favorite_restaurants)
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = RestaurantsAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(FavoriteRestaurantsViewModel::class.java)
        // Registered as a lifecycle observer so the view model receives this activity's lifecycle
        // events. LiveData delivery below is tied to the same lifecycle.
        lifecycle.addObserver(viewModel)
        // The non-null assertion makes a null state throw instead of being skipped.
        viewModel.screenState.observe(this, Observer { changeScreenState(it!!) })
    }

    private fun changeScreenState(newState: GenericState) {

        when (newState) {
            GenericState.Init -> onInitScreen()
            GenericState.Load -> onLoad()
            GenericState.Reload-> onReLoad()
            GenericState.WithResult -> onShowResult()
            GenericState.ResultEmpty -> onShowEmptyResult()
            GenericState.Error -> onShowError()
        }
    }

    // Only hides the progress bar. The swipe indicator keeps spinning until WithResult or
    // ResultEmpty turns it off.
    private fun onReLoad() {
        toggleProgressBar(false)
    }

    // Errors reuse the empty view, so the user sees the no-favorites messages set in initMensage.
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun toggleViewEmptyResult(show: Boolean) {
        ept_view.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun toggleViewList(show: Boolean) {
        recycler_view.visibility = if (show) View.VISIBLE else View.GONE

    }

    private fun toggleProgressBar(show: Boolean) {
        progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {

        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        // The list is read from the view model at this moment, so it must already be filled when
        // WithResult is posted.
        adapter?.dataSource = viewModel.list
        toggleViewList(true)
        toggleViewEmptyResult(false)
        toggleViewSwiperefresh(false)
    }

    private fun toggleViewSwiperefresh(isRefreshing: Boolean) {
        swiperefresh.isRefreshing = isRefreshing
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    // Init is the only path that builds the views, so the toggles in the other states rely on Init
    // having arrived first. The fetch starts only after the listeners are in place.
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
        viewModel.fetch()
    }

    private fun initStatusBarColorManager() {
        StatusBarColorManager(this).apply {
            setStatusBarColor(Color.WHITE, false, false)
            setLightStatusBar(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with data from the restaurant screen opened in onClickRestaurant is
        // handled.
        if (requestCode== 222 && resultCode== Activity.RESULT_OK && data!= null){
            val restaurantID = data.getStringExtra("id")
            val lastFavorite = data.getBooleanExtra("lastFavorite", false)

            // A missing id extra makes the assertion throw. lastFavorite is passed to the adapter
            // unchanged, with false when absent.
            adapter?.remove(restaurantID!!, lastFavorite )

            // For example, removing the only item leaves itemCount at 0 and switches to the empty
            // view. A null count, meaning no adapter yet, skips the switch.
            val itemCount = adapter?.itemCount
            if (itemCount!= null && itemCount==0){
                onShowEmptyResult()
            }

        }
    }


}
