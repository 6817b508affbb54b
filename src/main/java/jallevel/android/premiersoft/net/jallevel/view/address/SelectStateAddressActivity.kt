/*
 * Lets the user pick a state from a refreshable list and returns the choice to the screen that
 * opened it. onCreate only inflates the layout and subscribes to the view model's screenState. The
 * views are wired up later, when the Init state arrives, and that state also starts loadState.
 * Each later state (Load, ReLoad, WithResult, ResultEmpty, Error) toggles the progress bar, list,
 * empty view and refresh indicator, and WithResult copies the view model's listState into the
 * adapter. Tapping a row returns that state as the activity result and closes the screen.
 */
package jallevel.android.premiersoft.net.jallevel.view.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.util.addState
import jallevel.android.premiersoft.net.jallevel.view.adpters.StateAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.StateHolder
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersState
import jallevel.android.premiersoft.net.jallevel.viewmodel.SelectStateAddressViewModel

import kotlinx.android.synthetic.main.act_select_state.*

class SelectStateAddressActivity : AppCompatActivity(), LifecycleOwner, StateHolder.ViewHolderListener, SwipeRefreshLayout.OnRefreshListener {

    // Nullable because it is created only in initRecycleView, which runs on the Init state; until
    // then the safe call in onShowResult skips the assignment.
    private var adapter: StateAdapter? = null
    private lateinit var viewModel: SelectStateAddressViewModel

    // Resolves a string resource id for the row view holders, which reach the activity only
    // through their listener.
    override fun getName(name: Int): String {
        return getString(name)
    }


    // Does the same as the lambda installed on swiperefresh in initView: both ask the view model
    // for a reload.
    override fun onRefresh() {
        viewModel.reloadState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_select_state)
        initViewModel()
    }

    // Reuses the Intent that launched this screen, passes it and the tapped state to the addState
    // extension, and returns it with InsertOrUpdateAddressActivity.REQUEST_CODE_STATE as the
    // result code; the caller receives it only when the screen was opened through startForResult.
    override fun onClickState(state: State) {
        val intent = intent
        intent.addState(state)
        setResult(InsertOrUpdateAddressActivity.REQUEST_CODE_STATE, intent)
        finish()
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()

        swiperefresh.setOnRefreshListener {
            viewModel.reloadState()
        }
    }

    private fun initMensage() {
        ept_view__tv__message1.text = resources.getString(R.string.no_order_in_history)
        ept_view__tv__message2.text = resources.getString(R.string.how_about_doing_your_first_order_now)

    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener(View.OnClickListener {
            finish()
        })
    }

    private fun initToolbar() {
        image_side_menu.setImageResource(R.drawable.ic_arrow_big_left_1)
        tv_toolbar_title.setTextColor(ContextCompat.getColor(this, R.color.white))
        tv_toolbar_title.text = getString(R.string.select_state)
        divider.visibility = View.GONE
    }

    // Only hides the progress bar; the pull-to-refresh indicator keeps spinning until a WithResult
    // or ResultEmpty state clears it.
    private fun onReLoad() {
        toggleProgressBar(false)

    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = StateAdapter(this)
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        // addObserver lets the view model follow this activity's lifecycle, and observing with
        // this activity as owner stops updates once it is destroyed.
        viewModel = ViewModelProviders.of(this).get(SelectStateAddressViewModel::class.java)
        lifecycle.addObserver(viewModel)
        // screenState must never emit null here, because the !! assertion throws on a null value.
        viewModel.screenState.observe(this, Observer { newState ->
            changeScreenState(newState!!)
        })
    }

    // A value that matches none of the six branches leaves the screen unchanged.
    private fun changeScreenState(newState: OrdersState) {
        if (newState == OrdersState.Init)
            onInitScreen()
        else if (newState == OrdersState.Load)
            onLoad()
        else if (newState == OrdersState.ReLoad)
            onReLoad()
        else if (newState == OrdersState.WithResult)
            onShowResult()
        else if (newState == OrdersState.ResultEmpty)
            onShowEmptyResult()
        else if (newState == OrdersState.Error)
            onShowError()
    }

    // Shows the same empty view as ResultEmpty, whose two messages come from initMensage, but
    // leaves the refresh indicator as it is.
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
        // Reads the list from the view model when the WithResult state arrives, so listState must
        // already be filled before that state is posted.
        adapter?.dataSource = viewModel.listState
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

    // The views are built before loadState is called, so every later state finds the list, adapter
    // and listeners in place.
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
        viewModel.loadState()
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, SelectStateAddressActivity::class.java))
        }

        /**
         * Only this entry point returns the picked state to the caller; start opens the same
         * screen without waiting for a result.
         */
        fun startForResult(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, SelectStateAddressActivity::class.java), requestCode)

        }
    }


}
