/*
 * Shows the confirmation screen after an order is placed, either for a completed order (an
 * OrderSucess plus the send order taken from SendOrderRepository) or for a pending split order (an
 * OrderPendency). The two companion start overloads put the matching data into the launch intent.
 * onCreate builds PaymentFinishOrderViewModel from those extras, registers it on the lifecycle and
 * observes its screenState. Each state is routed to a handler, and the two result handlers fill
 * the item list, price rows, delivery time and address before calling viewModel.clearOrder(). Back
 * navigation and the close icon both lead to HomeActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.addOrderPendencySucess
import jallevel.android.premiersoft.net.jallevel.util.addOrderSucess
import jallevel.android.premiersoft.net.jallevel.util.addSendOrder
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.adpters.OrderPendencyDetailsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.SendOrderDetailsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SendOrderHolder
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersDetailsState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.PaymentFinishOrderViewModel

/**
 * Implementing SendOrderHolder.ViewHolderListener is what lets the activity pass itself to
 * SendOrderDetailsAdapter.
 */
class PaymentFinishOrderActivity : AppCompatActivity(), LifecycleOwner,
    SendOrderHolder.ViewHolderListener {

    /**
     * Both adapters stay null until their result state arrives, and a new one is built each time
     * that state is emitted.
     */
    private var adapter: SendOrderDetailsAdapter? = null
    private var pendencyAdapter: OrderPendencyDetailsAdapter? = null
    /**
     * Assigned in initViewModel, which onCreate calls before any handler can touch it.
     */
    private lateinit var viewModel: PaymentFinishOrderViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_finish)
        // Must follow setContentView, because initViewModel ends with initView, which looks up
        // views in this layout.
        initViewModel()
    }

    /**
     * Back leads to the home screen instead of returning to the payment steps behind this one.
     */
    override fun onBackPressed() {
        HomeActivity.start(this)
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initTextView()
    }

    private fun initInsideMenu() {
        val insideMenu: ImageView = findViewById(R.id.image_side_menu)
        insideMenu.setOnClickListener {
            HomeActivity.start(this)
        }
    }


    private fun initToolbar() {
        val toolbarTitle: TextView = findViewById(R.id.tv_toolbar_title)
        toolbarTitle.text = resources.getString(R.string.order_finish)

        // This is the same view as the side-menu button, with its icon swapped to a close image,
        // so the close icon also opens HomeActivity.
        val closeImage: ImageView = findViewById(R.id.image_side_menu)
        closeImage.setImageResource(R.drawable.ic_close_big_2)
    }

    private fun initRecycleView() {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun initViewModel() {
        // The extras are null if the activity was launched without either start method, and they
        // are passed to the factory as they are.
        val bundle = intent.extras
        viewModel = ViewModelProviders.of(
            this,
            BundleAwareViewModelFactory(
                bundle,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )
        ).get(PaymentFinishOrderViewModel::class.java)
        // Registering the view model as an observer lets it receive this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel)
        // The non-null assertion means a null state would throw inside the observer.
        viewModel.screenState.observe(this, Observer {
            changeScreenState(it!!)
        })
        initView()
    }

    private fun changeScreenState(newState: OrdersDetailsState) {
        when (newState) {
            OrdersDetailsState.Init -> onInitScreen()
            OrdersDetailsState.Load -> onLoad()
            OrdersDetailsState.WithResult -> onShowResult()
            OrdersDetailsState.WithResultPendency -> onShowResultPendency()
            OrdersDetailsState.ResultEmpty -> onShowEmptyResult()
            OrdersDetailsState.Error -> onShowError()
            else -> {
                showMessageDialog(getString(R.string.something_unexpected_happened))
            }
        }
    }

    /**
     * Error is shown exactly like an empty result: list hidden, empty view requested.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun toggleViewList(show: Boolean) {
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        recyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        adapter = SendOrderDetailsAdapter(this)

        val recyclerProducts: RecyclerView = findViewById(R.id.recycler_view)
        recyclerProducts.adapter = adapter
        // If sendOrder is null, the list stays empty and the price rows keep their layout text.
        viewModel.sendOrder?.let {
            adapter?.dataSource = it.items
        }
        val orderSucessItem = viewModel.orderSucess?.orderSucessItem

        val time_delivery: TextView = findViewById(R.id.time_delivery)
        time_delivery.text = "${orderSucessItem?.minTime}-${orderSucessItem?.maxTime} min"
        viewModel.sendOrder?.let {
            val prod_val: TextView = findViewById(R.id.prod_value)
            prod_val.text = FormatHelper.formatPrice(it.sumTotal())
            val delivery_value: TextView = findViewById(R.id.delivery_tax)
            // The delivery row shows the fixed text "Frete grátis" when the coupon waives
            // shipment. The total is read from SendOrderRepository, not computed here from
            // sumTotal and shipment.
            val coupon = SendOrderRepository.getCoupon()
            delivery_value.text =
                if (coupon.shipmentFeeFree)
                    "Frete grátis"
                else
                    FormatHelper.formatPrice(it.shipment)

            val text_total: TextView = findViewById(R.id.text_total)
            text_total.text = FormatHelper.formatPrice(SendOrderRepository.getOrderTotal())

        }


        // The address is not null-checked here, unlike sendOrder and orderSucess.
        val address = viewModel.addressDelivery()
        val text_address: TextView = findViewById(R.id.text_address)
        text_address.text = address.street + ", "
        val text_address2: TextView = findViewById(R.id.text_address_2)
        text_address2.text = address.district + " - " + address.cep
        val text_address3: TextView = findViewById(R.id.text_address_3)
        text_address3.text = address.city + " - " + address.state
        // Runs last, after every read of sendOrder, orderSucess and the address that this screen
        // needs.
        viewModel.clearOrder()
    }

    private fun onShowResultPendency() {
        toggleProgressBar(false)
        pendencyAdapter = OrderPendencyDetailsAdapter()
        val recyclerProducts: RecyclerView = findViewById(R.id.recycler_view)
        recyclerProducts.adapter = pendencyAdapter
        viewModel.orderPendency?.let {
            val prod_val: TextView = findViewById(R.id.prod_value)
            // The product value is derived by removing shipment from the final price. For example,
            // a finalPrice of 50 with a shipment of 8 shows 42.
            prod_val.text = FormatHelper.formatPrice(it.finalPrice - it.shipment)
            val delivery_value: TextView = findViewById(R.id.delivery_tax)
            delivery_value.text = FormatHelper.formatPrice(it.shipment.toFloat())
            val text_pendency: TextView = findViewById(R.id.text_total_pendency)
            text_pendency.text = FormatHelper.formatPrice(it.finalPrice)

            // The split-part row is only filled when the order has a split share. Otherwise it
            // keeps its layout text.
            it.splitPaymentPart?.let { splitPayment ->
                val text_part: TextView = findViewById(R.id.text_part)
                text_part.text = FormatHelper.formatPrice(splitPayment)
            }

            // In the pending variant, the total block is swapped for the pendency block.
            val view_total: RelativeLayout = findViewById(R.id.view_total)
            view_total.visibility = View.GONE
            val view_pendency: LinearLayout = findViewById(R.id.view_pendency)

            view_pendency.visibility = View.VISIBLE
            val text_address: TextView = findViewById(R.id.text_address)
            text_address.text = it.address.street + ", "
            val text_address2: TextView = findViewById(R.id.text_address_2)
            text_address2.text = it.address.district + " - " + it.address.cep
            val text_address3: TextView = findViewById(R.id.text_address_3)
            text_address3.text = it.address.city + " - " + it.address.state

            val time_delivery: TextView = findViewById(R.id.time_delivery)
            time_delivery.text = "${it.minTime}-${it.maxTime} min"

            pendencyAdapter?.dataSource = it.itemOrders
        }
        // Runs outside the let, so the order is cleared even when orderPendency is null.
        viewModel.clearOrder()
    }

    private fun onLoad() {
        toggleProgressBar(true)
        // The load button is disabled while loading, and nothing in this activity enables it
        // again.
        val buttonLoad: LinearLayout = findViewById(R.id.custom_button_load)
        ViewHelper.disableLinearlayout(buttonLoad)
    }

    /**
     * initView runs again here on top of the call in initViewModel, so the toolbar and list setup
     * are reapplied.
     */
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
    }

    private fun initStatusBarColorManager() {
        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.WHITE, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }

    private fun initTextView() {}

    private fun toggleProgressBar(show: Boolean) {}

    private fun toggleViewEmptyResult(show: Boolean) {}

    companion object {
        /**
         * The send order is read from SendOrderRepository when this is called, so the repository
         * must still hold the order being confirmed.
         */
        fun start(context: Context, orderSucess: OrderSucess) {
            val intent = Intent(context, PaymentFinishOrderActivity::class.java)
            intent.addOrderSucess(orderSucess)
            intent.addSendOrder(SendOrderRepository.getSendOrder())
            context.startActivity(intent)
        }

        /**
         * Only the pendency is attached. The pending screen reads everything, including the
         * address and times, from that one object.
         */
        fun start(context: Context, orderPendency: OrderPendency) {
            val intent = Intent(context, PaymentFinishOrderActivity::class.java)
            intent.addOrderPendencySucess(orderPendency)
            context.startActivity(intent)
        }

    }


}
