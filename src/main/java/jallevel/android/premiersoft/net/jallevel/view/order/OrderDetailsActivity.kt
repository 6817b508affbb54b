/*
 * Shows the details of a past order. The view model is built from the intent's extras, and its
 * screen-state LiveData is observed so the progress bar, item list, empty view, rating controls
 * and call button match each state. The order passed as a serialized extra decides whether the
 * redo button appears. Redo asks the view model for the restaurant's menu; when products arrive,
 * the old order's items are matched against that menu, stored in the shared send-order repository,
 * and the bag screen opens. Rating runs in a separate activity whose result updates the rating
 * bar, and calling the restaurant needs the CALL_PHONE permission.
 */
package jallevel.android.premiersoft.net.jallevel.view.order

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumOrderStatus
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CallbackYesNo
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogYesNo
import jallevel.android.premiersoft.net.jallevel.view.adpters.OrderDetailsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OrderDetailsHolder
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.rating.RatingActivity
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersDetailsState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.OrderDetailsViewModel

import kotlinx.android.synthetic.main.act_order_details.*

class OrderDetailsActivity : AppCompatActivity(), LifecycleOwner, OrderDetailsHolder.ViewHolderListener {

    // Read from the intent in initOrderAction and used for the redo button and product matching,
    // while the displayed data comes from viewModel.order instead.
    private lateinit var order: Order
    private lateinit var viewModel: OrderDetailsViewModel
    private lateinit var restaurantDetail: RestaurantDetail
    private var adapter: OrderDetailsAdapter? = null
    // Passed to startActivityForResult and checked in onActivityResult to recognise the rating
    // screen's reply.
    private var ratingRequestCode = 356
    // Extra key for the serialized Order; the caller must supply it, since the non-null cast in
    // initOrderAction throws when it is absent.
    private val ORDER = "ORDER"

    companion object {
        /**
         * Request code sent with the CALL_PHONE permission request in callToRestaurant.
         */
        const val REQUEST_PHONE = 124
    }

    // The layout must be set before initViewModel, because initViewModel ends by calling initView,
    // which touches the synthetic view references.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_order_details)

        initViewModel()
    }


    override fun onItemClick(item: ItemOrders) {

    }

    // Must run after viewModel is assigned, since initButtonAdd reads viewModel.order directly and
    // the rating listener reads it on click.
    private fun initView() {
        initOrderAction()
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initButton()
        initTextView()
    }

    private fun initOrderAction() {
        order = intent.getSerializableExtra(ORDER) as Order
        val status = order.status!!
        // Status is held as a String and converted with toInt, so a non-numeric status throws
        // here.
        if (status.toInt() == EnumOrderStatus.DELIVERED.id) {
            bt_redo_order.visibility = View.VISIBLE
        }

        // The result does not come back from this call; it arrives later as the WithProductsResult
        // state and is handled in onProductsResult.
        bt_redo_order.setOnClickListener { getProductByRestaurant(order.restaurant!!.guid) }
    }

    private fun getProductByRestaurant(restaurantId: String) {
        viewModel.getRestaurant(restaurantId)
    }


    private fun initTextView() {
        bt_rating.setOnClickListener {
            val intent= Intent(this, RatingActivity::class.java)
            // Both values are read when the button is tapped and may be null if the view model has
            // no order at that point.
            intent.putExtra("orderGuid",viewModel.order?.id)
            intent.putExtra("restaurantGuid",viewModel.order?.restaurant?.guid)
            startActivityForResult(intent, ratingRequestCode)
        }
    }

    private fun initButton() {
        initButtonAdd()
    }

    private fun initButtonAdd() {
        disableProgressBar()

        // Sets nothing when the order or its final price is null; otherwise the price is converted
        // to Float before formatting.
        viewModel.order?.finalPrice?.let {
            tvDeliveryValue.text = FormatHelper.formatPrice(it.toFloat())
        }
        custom_button_load.visibility = View.GONE
    }

    private fun disableProgressBar() {
        progressbar.visibility = View.GONE
    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener {
            finish()
        }
    }

    private fun initToolbar() {
        initStatusBarColorManager()
        tv_toolbar_title.text = resources.getString(R.string.orders)
    }

    private fun initRecycleView() {
        recycler_view_order_detail.layoutManager = LinearLayoutManager(this)
        adapter = OrderDetailsAdapter(this)
        recycler_view_order_detail.adapter = adapter

    }

    private fun initViewModel() {

        val bundle = intent.extras
        val viewModelFactory =
            BundleAwareViewModelFactory(
                bundle,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )
        // The factory receives the activity's extras, and the view model is then registered as a
        // lifecycle observer so it gets this activity's lifecycle events.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderDetailsViewModel::class.java)
        lifecycle.addObserver(viewModel)
        // LiveData ties the observer to this activity, so states are delivered only while the
        // activity is active.
        viewModel.screenState.observe(this, Observer { screenState -> changeScreenState(screenState) })

        initView()

    }


    // A null or unrecognised state falls through to a generic error dialog.
    private fun changeScreenState(newState: OrdersDetailsState?) {
        if (newState == OrdersDetailsState.Init) {
            onInitScreen()
        } else if (newState == OrdersDetailsState.Load) {
            onLoad()
        } else if (newState == OrdersDetailsState.WithResult) {
            onShowResult()
        } else if (newState == OrdersDetailsState.ResultEmpty) {
            onShowEmptyResult()
        } else if (newState == OrdersDetailsState.Error) {
            onShowError()
        } else if (newState == OrdersDetailsState.WithProductsResult) {
            onProductsResult()
        } else {
            showMessageDialog(getString(R.string.something_unexpected_happened))
        }
    }

    // An error shows the same empty view as an empty result.
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun onProductsResult() {

        val productsToAddOrder = ArrayList<SendOrderItems>()
        // Throws if the view model has not filled restaurantDetail before emitting this state.
        restaurantDetail = viewModel.restaurantDetail!!
        // Match every menu product against the items of the previous order
        restaurantDetail.menus.forEach { menu ->
            menu.items.forEach { product ->
                order.itemOrders.filter {
                    // Order item ids are strings, so toIntOrNull turns "12" into a match for
                    // product 12, while "12a" or null matches nothing. Only the first matching
                    // order item is used, and a product listed under several menus is added once
                    // per menu.
                    it.item?.id?.toIntOrNull() == product.id
                }.let {
                    val itemOrder = it.firstOrNull()

                    if (itemOrder != null) {
                        productsToAddOrder.add(SendOrderItems(product, restaurantDetail.restaurant).create(itemOrder))
                    }
                }


            }
        }

        // If no old item matches the current menu, nothing happens and no message is shown.
        if (productsToAddOrder.isNotEmpty()) {
            // When the bag already holds items, the user must confirm first; answering no leaves
            // the bag untouched.
            if (SendOrderRepository.getSendOrder().items.isNotEmpty()) {
                showMessageDialogYesNo(
                    getString(R.string.redo_order_items_bag_message),
                    object : CallbackYesNo {
                        override fun onClickYes(customDialog: AlertDialog) {
                            redoOrder(productsToAddOrder)
                        }

                        override fun onClickNo(customDialog: AlertDialog) {
                        }
                    },
                    getString(R.string.attention)
                )
            } else {
                redoOrder(productsToAddOrder)
            }
        }

    }

    // Fills the shared repository with this restaurant and the matched items, then opens the bag
    // screen.
    private fun redoOrder(productsToAddOrder: java.util.ArrayList<SendOrderItems>) {
        SendOrderRepository.redoOrder(restaurantDetail.restaurant, productsToAddOrder)
        BagActivity.start(this)
    }

    private fun toggleViewEmptyResult(isVisibility: Boolean) {
        ept_view.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    private fun toggleViewList(isVisibility: Boolean) {
        recycler_view_order_detail.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    private fun toggleProgressBar(isVisibility: Boolean) {
        progressbar.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        val order = viewModel.order
        if (order != null) {
            tv_restaurant_name.text = order.restaurant?.name
            adapter?.dataSource = order.itemOrders

            // An existing rate shows the read-only bar and hides the rate button; otherwise the
            // button appears only for delivered orders.
            val rate = order.rate
            if (rate != null) {
                bt_rating.visibility = View.GONE
                rating_bar.rating = rate.toFloat()
                view_rating.visibility = View.VISIBLE
            } else {
                val status = viewModel.order?.status
                // Compares the status as a string here, whereas initOrderAction compares it as an
                // integer.
                if (status != null && status == EnumOrderStatus.DELIVERED.id.toString()) {
                    view_rating.visibility = View.VISIBLE
                    bt_rating.visibility = View.VISIBLE
                }

            }

            order.restaurant?.let {
                val phone = it.phone
                if (phone != null) {
                    bt_call_restaurant.visibility = View.VISIBLE
                    // The click listener captures the non-null phone value checked just above.
                    bt_call_restaurant.setOnClickListener {
                        callToRestaurant(phone)
                    }
                }
            }


        }
        // The list is shown and the empty view hidden even when the view model's order is null.
        toggleViewList(true)
        toggleViewEmptyResult(false)
    }

    private fun onLoad() {
        toggleProgressBar(true)
        // Disables the custom button layout while loading; initButtonAdd later hides it.
        ViewHelper.disableLinearlayout(custom_button_load)
    }

    // Runs initView again, which re-reads the order and replaces the adapter.
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
    }

    // A "0" is prefixed to the number, so "4899" becomes "tel:04899". When permission is missing,
    // only the request is made and no call is placed.
    fun callToRestaurant(phone: String?) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:0${phone}"))
            startActivity(intent)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CALL_PHONE),
                REQUEST_PHONE
            )
        }
    }

    private fun initStatusBarColorManager() {

        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.WHITE, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }

    // On RESULT_OK with data, numStars sets the bar and defaults to 0 when absent; a cancelled or
    // data-less result changes nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ratingRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                rating_bar.rating = data.getFloatExtra("numStars", 0f)
                bt_rating.visibility = View.GONE
            }
        }
    }
}
