/*
 * Shows a list of cities from SelectStateAddressViewModel and returns the one the user taps to the
 * calling activity. startForResult puts a State built from the given uf on the intent. Those
 * extras reach the view model through BundleAwareViewModelFactory, and the same intent later
 * carries the chosen city back. View setup waits for the Init state, which also starts loadCity.
 * Load, WithResult, ResultEmpty and Error then switch between the progress bar, the list and the
 * empty view. A swipe-to-refresh calls reloadCity.
 */
package jallevel.android.premiersoft.net.jallevel.view.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.City
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.util.addCity
import jallevel.android.premiersoft.net.jallevel.util.addState
import jallevel.android.premiersoft.net.jallevel.view.adpters.CityAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CityHolder
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.SelectStateAddressViewModel

import kotlinx.android.synthetic.main.act_select_state.*

import org.jetbrains.anko.textColor

/**
 * Acts as the row-tap listener for CityAdapter and as a refresh listener.
 */
class SelectCityAddressActivity : AppCompatActivity(), LifecycleOwner, CityHolder.ViewHolderListener,
    SwipeRefreshLayout.OnRefreshListener {


    private lateinit var viewModel: SelectStateAddressViewModel
    /**
     * Stays null until initRecycleView runs on the Init state, so the ?. uses before then do
     * nothing.
     */
    private var adapter: CityAdapter? = null
    override fun onClick(city: City) {
        // Reuses the launching intent, so the State put there by startForResult goes back together
        // with the city.
        val intent = intent
        intent.addCity(city)
        // The result code is REQUEST_CODE_CITY, not RESULT_OK, so the caller has to compare
        // against that value in onActivityResult.
        setResult(InsertOrUpdateAddressActivity.REQUEST_CODE_CITY, intent)
        finish()
    }

    override fun onRefresh() {
        viewModel.reloadCity()
    }

    /**
     * Lifecycle
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_select_state)

        // Views are not set up here; that waits until the view model posts Init.
        initViewModel()
    }


    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()
        // A lambda is installed as the listener, so a pull calls reloadCity directly.
        swiperefresh.setOnRefreshListener { viewModel.reloadCity() }
    }

    private fun initMensage() {

        // The empty view reuses the order-history texts, and it is shown for both ResultEmpty and
        // Error.
        ept_view__tv__message1.text = resources.getString(R.string.no_order_in_history)
        ept_view__tv__message2.text = resources.getString(R.string.how_about_doing_your_first_order_now)
    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.image_side_menu).setImageResource(R.drawable.ic_arrow_big_left_1)
        findViewById<TextView>(R.id.tv_toolbar_title).textColor = ContextCompat.getColor(this, R.color.white)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.select_city)
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    private fun onReLoad() {
        // ReLoad only hides the progress bar; the list and adapter data are left as they were.
        toggleProgressBar(false)
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The adapter gets this activity as its listener, so row taps reach onClick.
        adapter = CityAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        // Holds the State from startForResult; it is null when the activity was opened through
        // start.
        val arguments = this.intent.extras
        val defaultFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)

        val factory = BundleAwareViewModelFactory(arguments, defaultFactory)

        viewModel = ViewModelProviders.of(this, factory)[SelectStateAddressViewModel::class.java]

        lifecycle.addObserver(viewModel)

        viewModel.screenState.observe(this, Observer<OrdersState> {
            // The non-null assertion means a null state throws instead of being ignored.
            changeScreenState(it!!)
        })
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SelectCityAddressActivity::class.java)
            context.startActivity(intent)
        }
        /**
         * The uf is wrapped in a State and added to the intent with addState, which is how the
         * view model is told which one to use.
         */
        fun startForResult(context: Activity, requestCode: Int, uf: String) {
            val intent = Intent(context, SelectCityAddressActivity::class.java)
            intent.addState(State(1,"", uf))
            context.startActivityForResult(intent, requestCode)
        }

    }

    private fun changeScreenState(newState: OrdersState) {
        when (newState) {
            OrdersState.Init -> onInitScreen()
            OrdersState.Load -> onLoad()
            OrdersState.ReLoad -> onReLoad()
            OrdersState.WithResult -> onShowResult()
            OrdersState.ResultEmpty -> onShowEmptyResult()
            OrdersState.Error -> onShowError()
        }
    }

    private fun onShowError() {
        toggleProgressBar(false)
        // Same views as an empty result, but the swipe-refresh indicator is left in its current
        // state.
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
        // Clearing isRefreshing stops the spinner of a pull-to-refresh that led to this state.
        toggleViewSwiperefresh(false)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        // The adapter gets the view model's current listCity before the list is made visible.
        adapter?.dataSource = viewModel.listCity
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

    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
        // Loading starts only after initView, so the adapter and views already exist when a result
        // state arrives.
        viewModel.loadCity()
    }
}
