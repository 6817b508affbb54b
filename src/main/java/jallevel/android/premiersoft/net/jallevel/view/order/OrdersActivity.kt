/*
 * Shows the user's order history in a list and drives every visible change from states that
 * OrdersViewModel emits. onCreate sets the layout and subscribes changeScreenState to
 * viewModel.screenState. The view model is also registered as a lifecycle observer, and onResume
 * asks it to load. The views are wired only when the Init state arrives, so the adapter, toolbar
 * and listeners are in place before later states use them. Tapping a row opens
 * OrderDetailsActivity with the tapped order attached to the intent.
 */
package jallevel.android.premiersoft.net.jallevel.view.order

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.util.addOrder
import jallevel.android.premiersoft.net.jallevel.view.adpters.OrdersAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OrdersHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.OrdersViewModel

import kotlinx.android.synthetic.main.act_order.*

class OrdersActivity : AppCompatActivity(), LifecycleOwner,  OrdersHolder.ViewHolderListener, SwipeRefreshLayout.OnRefreshListener {

    // Nullable because it is created in initRecycleView, which runs only on the Init state.
    // onShowResult uses a safe call, so a result that arrives before Init leaves the list
    // untouched.
    private var adapter: OrdersAdapter? = null
    private lateinit var viewModel: OrdersViewModel


    // Callback from the row holders that turns a string resource id into text, using this
    // activity's resources.
    override fun getName(name: Int): String {
        return getString(name)
    }

    // Asks the view model to fetch the orders again. The pull gesture set up in initView makes the
    // same call.
    override fun onRefresh() {
        viewModel.reloadOrders()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_order)
        initViewModel()
    }

    // Attaches the order to the intent through the addOrder extension so OrderDetailsActivity can
    // read it back.
    override fun onClickOrder(order: Order) {
        val intent = Intent(this,OrderDetailsActivity::class.java)
        intent.addOrder(order)
        startActivity(intent)
    }

    private fun initView(){
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMessage()
        // Pulling the list down reloads it. The spinner stays on until a result, empty or error
        // state turns it off through toggleViewSwiperefresh.
        swiperefresh.setOnRefreshListener {
            viewModel.reloadOrders()
        }
    }

    private fun initMessage() {
        ept_view__tv__message1.text = resources.getString(R.string.no_order_in_history)
        ept_view__tv__message2.text = resources.getString(R.string.how_about_doing_your_first_order_now)

    }

    private fun initInsideMenu() {
        // The side-menu icon acts as back: it closes the screen and plays a slide-to-the-right
        // transition.
        image_side_menu.setOnClickListener({
            finish()
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        })
    }

    private fun initToolbar(){
        initStatusBarColorManager()
        tv_toolbar_title.gravity = Gravity.CENTER
        tv_toolbar_title.text = resources.getString(R.string.orders)

    }

    // Hides only the full-screen progress bar. The pull-to-refresh spinner keeps turning until a
    // result, empty or error state stops it.
    private fun onReLoad() {
        toggleProgressBar(false)
    }

    private fun initRecycleView(){
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = OrdersAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        // ViewModelProviders keeps the same OrdersViewModel across configuration changes. Adding
        // it as a lifecycle observer lets it react to this activity's lifecycle events.
        viewModel = ViewModelProviders.of(this).get(OrdersViewModel::class.java)
        lifecycle.addObserver(viewModel)
        // Every state change is routed through changeScreenState. Observing with this activity as
        // owner stops delivery once it is destroyed.
        viewModel.screenState.observe(this, androidx.lifecycle.Observer { state ->
            changeScreenState(state)
        })
    }
    // Maps each GenericState to one UI routine; a state not listed here changes nothing on screen.
    private fun changeScreenState(newState: GenericState) {
        when {
            newState == GenericState.Init -> onInitScreen()
            newState == GenericState.Load -> onLoad()
            newState == GenericState.Reload -> onReLoad()
            newState == GenericState.WithResult -> onShowResult()
            newState == GenericState.ResultEmpty -> onShowEmptyResult()
            newState == GenericState.Error -> onShowError()
        }
    }
    // An error shows the same empty-message view as an empty result, with the list hidden and the
    // refresh spinner stopped.
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh(false)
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
        // The adapter takes whatever list the view model holds at this moment, so ordersList must
        // be filled before WithResult is emitted.
        adapter?.dataSource = viewModel.ordersList
        toggleViewList(true)
        toggleViewEmptyResult(false)
        toggleViewSwiperefresh(false)
    }
    private fun toggleViewSwiperefresh(isRefreshing:Boolean) {
        swiperefresh.isRefreshing = isRefreshing
    }
    private fun onLoad() {
        toggleProgressBar(true)
    }
    // Building the views here rather than in onCreate means the toolbar, list and listeners are
    // created when the view model signals Init.
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
    }

    // Requests a load each time the screen returns to the foreground, including on return from
    // OrderDetailsActivity.
    override fun onResume() {
        super.onResume()
        viewModel.load()
    }
    // Sets a white status bar in light mode, so its icons are drawn dark against it.
    private fun initStatusBarColorManager() {
        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.WHITE, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }

}
