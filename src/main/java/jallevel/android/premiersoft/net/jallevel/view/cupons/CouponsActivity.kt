/*
 * Lists coupons for an order and returns the chosen one to the caller as an activity result.
 * startForResult packs the order value into the intent, and those extras reach CouponsViewModel
 * through BundleAwareViewModelFactory. The activity then only reacts: it observes screenState, and
 * changeScreenState maps each CouponsState to view toggles. Apply taps, swipe refresh and the Init
 * state pass work to the ViewModel. A ValidatedCoupon state closes the screen with the coupon in
 * the result intent.
 */
package jallevel.android.premiersoft.net.jallevel.view.cupons

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.util.addCoupon
import jallevel.android.premiersoft.net.jallevel.util.addValueOrder
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.adpters.CouponsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CouponHolder
import jallevel.android.premiersoft.net.jallevel.view.states.CouponsState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.CouponsViewModel

class CouponsActivity : AppCompatActivity(), CouponHolder.ViewHolderListener {

    private lateinit var viewModel: CouponsViewModel
    /**
     * This is null until initRecycleView runs, which is why callers use ?.
     */
    private var adapter: CouponsAdapter? = null

    /**
     * CouponHolder rows call this. The ViewModel decides the outcome and reports it back through
     * screenState.
     */
    override fun onClickApply(coupon: Coupon) {
        viewModel.onClickApply(coupon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_coupons)
        // initViewModel ends by calling initView, so the views are wired before onCreate returns.
        initViewModel()
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()
        initSwiperefresh()
    }

    private fun initSwiperefresh() {
        // A pull asks the ViewModel to reload. Only the result, empty and error states stop the
        // spinner.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener {
            viewModel.reloadCoupons()
        }
    }

    private fun initMensage() {
        findViewById<TextView>(R.id.ept_view__tv__message1).text = getString(R.string.empty_coupon)

        // The second line of the empty view is cleared so only the empty-coupon message shows.
        findViewById<TextView>(R.id.ept_view__tv__message2).text = ""
    }

    private fun initInsideMenu() {
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener {
            // Closing here sets no result, so the caller receives RESULT_CANCELED. The transition
            // override after finish slides this screen out to the right.
            finish()
            overridePendingTransition(
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        }
    }

    private fun initToolbar() {
        initStatusBarColorManager()
        findViewById<TextView>(R.id.tv_toolbar_title).text = resources.getString(R.string.coupons)

        findViewById<TextView>(R.id.tv_toolbar_sub_title).text =
            resources.getString(R.string.coupons_msg)

        findViewById<TextView>(R.id.tv_toolbar_sub_title).visibility = View.VISIBLE
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this)
        adapter = CouponsAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initViewModel() {
        val extras = intent.extras
        val factory = BundleAwareViewModelFactory(
            extras,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        viewModel = ViewModelProviders.of(this, factory).get(
            CouponsViewModel::class.java
        )
        lifecycle.run {
            // Registering the ViewModel as a lifecycle observer lets it receive this activity's
            // lifecycle events.
            addObserver(viewModel)
        }
        viewModel.run {
            // LiveData delivers values only once the activity is started, so initView on the next
            // line runs before the first state arrives and the adapter exists by then. A null
            // state throws through !!.
            screenState.observe(this@CouponsActivity, Observer { state ->
                changeScreenState(state!!)
            })
        }
        initView()
    }

    private fun changeScreenState(newState: CouponsState) {

        // A state with no branch here leaves the views unchanged.
        if (newState == CouponsState.Init) {
            onInitScreen()
        } else if (newState == CouponsState.Load) {
            onLoad()
        } else if (newState == CouponsState.Reload) {
            onReLoad()
        } else if (newState == CouponsState.WithResult) {
            onShowResult()
        } else if (newState == CouponsState.ResultEmpty) {
            onShowEmptyResult()
        } else if (newState == CouponsState.WithResultCusines) {
            onShowWithResultCusines()
        } else if (newState == CouponsState.InvalidatedCouponMinValue) {
            onShowInvalidatedCouponMinValue()
        } else if (newState == CouponsState.ValidatedCoupon) {
            onShowValidatedCoupon()
        } else if (newState == CouponsState.Error) {
            onShowError()
        }
    }

    private fun onShowValidatedCoupon() {
        val coupon = viewModel.coupon

        // If the ViewModel holds no coupon, the intent goes back without one but still carries
        // result code REQUEST_COUPON.
        var intent = Intent()
        coupon?.let {
            intent.addCoupon(it)
        }
        setResult(REQUEST_COUPON, intent)
        finish()
    }

    private fun onShowInvalidatedCouponMinValue() {
        // Reads the error currently stored in the LiveData. With no stored error, no dialog
        // appears.
        val error = viewModel.throwableError.value
        error?.let {
            showMessageDialog(it.message.toString())
        }
    }

    private fun onShowWithResultCusines() {
        // Shows only a toast and changes no visibility.
        Toast.makeText(this, "OK", Toast.LENGTH_SHORT).show()
    }

    /**
     * Errors reuse the empty view and its empty-coupon text, and stop the swipe spinner.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh()
    }

    /**
     * Only the central progress bar is hidden. The swipe-refresh spinner keeps showing until a
     * result or error state stops it.
     */
    private fun onReLoad() {
        toggleProgressBar(false)
    }

    private fun toggleViewEmptyResult(show: Boolean) {
        findViewById<LinearLayout>(R.id.ept_view).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun toggleViewList(show: Boolean) {
        findViewById<RecyclerView>(R.id.recycler_view).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun toggleProgressBar(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressbar).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun toggleViewSwiperefresh() {
        // This only ever stops the spinner; SwipeRefreshLayout starts it by itself when the user
        // pulls.
        findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        toggleViewSwiperefresh()
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        // The adapter receives the data before the list is made visible.
        adapter?.dataSource = viewModel.list
        toggleViewList(true)
        toggleViewEmptyResult(false)
        toggleViewSwiperefresh()
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    private fun onInitScreen() {
        // initView runs again here and installs a new CouponsAdapter. Loading then starts with the
        // central progress bar hidden.
        initView()
        toggleProgressBar(false)
        viewModel.loadCoupons()
    }

    private fun initStatusBarColorManager() {
        StatusBarColorManager(this).apply {
            // Sets a white status bar and asks for light-status-bar mode.
            setStatusBarColor(Color.WHITE, false, false)
            setLightStatusBar(true)
        }
    }

    companion object {
        /**
         * Used as the result code in onShowValidatedCoupon, not as a request code.
         */
        const val REQUEST_COUPON = 80
        /**
         * The caller chooses requestCode. On success it should expect resultCode REQUEST_COUPON
         * with the coupon extra.
         */
        fun startForResult(
            context: Activity,
            valueOrder: Float, requestCode: Int
        ) {
            val intent = Intent(context, CouponsActivity::class.java)
            // The order value travels in the extras that initViewModel passes to the factory.
            intent.addValueOrder(valueOrder)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
