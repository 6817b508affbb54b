/*
 * Runs the screen where one product is added to the bag or an existing bag item is edited: the
 * customer picks complements, sets the quantity and attaches an observation. Callers open it
 * through the companion starters, which put the product, restaurant or order item into the intent
 * extras. Those extras build the view model, and the view model drives the screen by emitting
 * InsertOrUpdateItemState values that changeScreenState turns into view changes. Clicks from the
 * buttons and from the complement rows go straight back to the view model. The view model must
 * exist before any view setup, because the setup reads its product and order item.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.menu.Complement
import jallevel.android.premiersoft.net.jallevel.model.menu.ItemsMenuComplement
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.util.addRestaurant
import jallevel.android.premiersoft.net.jallevel.util.addProduct
import jallevel.android.premiersoft.net.jallevel.util.addSendOrderItems
import jallevel.android.premiersoft.net.jallevel.util.getObservation
import jallevel.android.premiersoft.net.jallevel.util.CallbackYesNo
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogYesNo
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.adpters.InsertOrUpdateItemAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.InsertOrUpdateItemHolder
import jallevel.android.premiersoft.net.jallevel.view.observation.InsertOrUpdateObservation
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrUpdateItemViewModel

import kotlinx.android.synthetic.main.act_insert_or_update_item.*

class InsertOrUpdateItemActivity : AppCompatActivity(), InsertOrUpdateItemHolder.ViewHolderListener {

    // Assigned in initViewModel, which onCreate runs before initView, so every later method can
    // read it without a check.
    private lateinit var viewModel: InsertOrUpdateItemViewModel
    // Stays null until initRecycleView, so onShowResult uses a safe call and skips the list if a
    // result arrives earlier.
    private var adapter: InsertOrUpdateItemAdapter? = null

    companion object {
        fun start(ctx: Context, product: Product, restaurant: Restaurant?) {
            val intent = Intent(ctx, InsertOrUpdateItemActivity::class.java)
            intent.addProduct(product)
            intent.addRestaurant(restaurant)
            ctx.startActivity(intent)
        }

        /**
         * With an empty list, the intent carries only the restaurant extra; otherwise addProduct
         * is called once for each product, in list order.
         */
        fun start(ctx: Context, products: List<Product>, restaurant: Restaurant?) {
            val intent = Intent(ctx, InsertOrUpdateItemActivity::class.java)
            products.forEach {
                intent.addProduct(it)
            }
            intent.addRestaurant(restaurant)
            ctx.startActivity(intent)
        }

        fun startForResult(ctx: Activity, product: Product, restaurant: Restaurant?, requestCode: Int) {
            val intent = Intent(ctx, InsertOrUpdateItemActivity::class.java)
            intent.addProduct(product)
            intent.addRestaurant(restaurant)
            ctx.startActivityForResult(intent,requestCode)
        }

        /**
         * Used to edit an item already in the bag: only the order item is put into the extras,
         * with no product or restaurant extras from this starter.
         */
        fun startForResult(ctx: Activity, item: SendOrderItems, requestCode: Int) {
            val intent = Intent(ctx, InsertOrUpdateItemActivity::class.java)
            intent.addSendOrderItems(item)
            ctx.startActivityForResult(intent,requestCode)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_insert_or_update_item)
        initViewModel()
        initView()
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMessage()
        initButtonAddObservation()
        initButtonMinusAndAdd()
        initButtonAdd()
    }

    private fun initButtonAdd() {
       // A null order item means a new addition ("ADICIONAR"), otherwise an edit ("ATUALIZAR").
       // Both start disabled at a price of zero until onShowResult fills in the real total.
       if(viewModel.sendOrderItems == null){
           custom_button_load.text = "ADICIONAR ${FormatHelper.formatPrice(0.0f)}"
           ViewHelper.disableButton(custom_button_load)
       }else{
           custom_button_load.text = "ATUALIZAR ${FormatHelper.formatPrice(0.0f)}"
           ViewHelper.disableButton(custom_button_load)
       }
    }

    private fun initButtonMinusAndAdd() {
        // Minus and plus only notify the view model; the quantity text is redrawn when the view
        // model emits a new state.
        button_minus.setOnClickListener {
            viewModel.onClickMinus()
        }
        button_add.setOnClickListener {
            viewModel.onAdd()
        }
    }

    private fun initButtonAddObservation() {
        tvAddObservation.setOnClickListener {
            val product = viewModel.product
            // Passes the current observation, or an empty string when there is none, so the
            // observation screen opens already filled in.
            InsertOrUpdateObservation.startForResult(
               this,
               product.observation ?: "",
               InsertOrUpdateObservation.REQUEST_INSERT_OR_UPDATE_OBS
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The observation is applied only when the result code equals the observation constant and
        // extras are present; any other result is ignored.
        if (resultCode == InsertOrUpdateObservation.REQUEST_INSERT_OR_UPDATE_OBS && data != null) {
            data.extras?.let {
                viewModel.onResultObservation(it.getObservation())
            }
        }
    }

    private fun initToolbar() {
        tv_toolbar_title.text = getString(R.string.item_details).toUpperCase()
        image_side_menu.setOnClickListener {
           finish()
        }
    }

    private fun onReLoad() {
        toggleProgressBar(false)
    }

    private fun initRecycleView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The adapter gets this activity as its ViewHolderListener, which is how the complement
        // rows reach onQuantitativeClick and onOptionalClick.
        adapter = InsertOrUpdateItemAdapter(this)
        recycler_view.removeAllViews()
        recycler_view.adapter = adapter
    }

    private fun initViewModel() {
        val bundle = intent.extras
        // The factory is given the intent extras so the view model can rebuild its product,
        // restaurant or order item from them. Scoping it to this activity keeps the same instance
        // across configuration changes.
        val factory = BundleAwareViewModelFactory(
            bundle,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        viewModel =
            ViewModelProviders.of(
                this,
                factory
            ).get(InsertOrUpdateItemViewModel::class.java)

        // Registered as a lifecycle observer so the view model can respond to this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        // LiveData delivers states only once the activity is at least started, so every view is
        // ready by the time changeScreenState runs.
        viewModel.screenState.observe(this, Observer { newState ->
            this.changeScreenState(newState)
        })
        val logo = viewModel.product.logo
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped image.
        // The 10 dp radius is converted to pixels first, and the placeholder drawable is shown if
        // loading fails.
        Glide.with(this)
            .load(logo)
            .transform(CenterCrop(), RoundedCorners(ViewHelper.dpToPx(10)))
            .error(R.drawable.ic_placeholder_pratos)
            .into(image)

        // Shows the product image full screen on top of the content view
        image.setOnClickListener {
            // The safe cast leaves root null when the content view is not a ViewGroup, and then
            // the tap does nothing. Each tap adds one more overlay.
            val root = findViewById<View>(android.R.id.content) as? ViewGroup?
            root?.let {
                val overlay = FullScreenImageView(this)
                overlay.url = logo
                root.addView(overlay)
            }
        }
    }

    private fun changeScreenState(newState: InsertOrUpdateItemState) {
        // Error and ResultEmpty produce the same view changes, and Reload only hides the progress
        // bar.
        when (newState) {
            InsertOrUpdateItemState.Init -> {
                onInitScreen()
            }
            InsertOrUpdateItemState.Load -> {
                onLoad()
            }
            InsertOrUpdateItemState.Reload -> {
                onReLoad()
            }
            InsertOrUpdateItemState.WithResult -> {
                onShowResult()
            }
            InsertOrUpdateItemState.ResultEmpty -> {
                onShowEmptyResult()
            }
            InsertOrUpdateItemState.EnableButton ->{
                onEnableButton()
            }
            InsertOrUpdateItemState.DisableButton ->{
                onDisableButton()
            }
            InsertOrUpdateItemState.ProductAddSucess ->{
                onShowProductAddSucess()
            }
            InsertOrUpdateItemState.RestaurantDifferent ->{
                onShowRestaurantDifferent()
            }
            InsertOrUpdateItemState.UpdateItemSucess ->{
                updateItemSuccess()
            }
            InsertOrUpdateItemState.Error -> {
                onShowError()
            }
        }
    }

    private fun updateItemSuccess() {
        // Back to the bag that opened this screen for the edit (request 126), which redraws.
        finish()
    }

    private fun onShowRestaurantDifferent() {
        // "Yes" dismisses the dialog and lets the view model empty the bag and add this item. "No"
        // only dismisses it, so the bag and this screen stay as they are.
        showMessageDialogYesNo(
            "Você só pode adicionar itens de um restaurante por vez. Deseja esvaziar a sacola e adicionar este item ?",
            object : CallbackYesNo{
                override fun onClickNo(customDialog: AlertDialog) {
                    customDialog.dismiss()
                }
                override fun onClickYes(customDialog: AlertDialog) {
                    customDialog.dismiss()
                    viewModel.onClickEmptyCartAndAddProduct()
                }
            })
    }

    private fun onShowProductAddSucess() {
        // RestaurantActivity.REQUEST_PRODUCT is sent back as the result code, so the activity that
        // started this one for a result can tell that a product was added.
        setResult(RestaurantActivity.REQUEST_PRODUCT)
        finish()
    }

    private fun onEnableButton() {
        ViewHelper.enableButton(custom_button_load)
    }

    private fun onDisableButton() {
        ViewHelper.disableButton(custom_button_load)
    }

    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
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
    }

    private fun onShowResult() {
        toggleProgressBar(false)
        toggleViewList(true)
        toggleViewEmptyResult(false)
        val product = viewModel.product
        // A product with no complements can be added at once. When complements exist, the button
        // stays as it is until the view model emits EnableButton or DisableButton.
        if(product.complements.isEmpty()){
            ViewHelper.enableButton(custom_button_load)
        }
        if(viewModel.sendOrderItems == null) {
            // The label shows the total from calculatePrice(true), so every state change that
            // reaches this point refreshes the price along with the quantity.
            custom_button_load.text = "ADICIONAR ${FormatHelper.formatPrice(product.calculatePrice(true))}"
        }else{
            custom_button_load.text = "ATUALIZAR ${FormatHelper.formatPrice(product.calculatePrice(true))}"
        }
        tvProduct.text = product.title
        tvProductDescription.text = product.description
        tvQuantity.text = product.quantity.toString()
        // The click listener is set here, not at setup, so the button acts only after a result has
        // been shown.
        custom_button_load.setOnClickListener{
               viewModel.onClickAddProduct()
        }
        // The list is refilled from the view model's product each time, so changes to complement
        // choices show after the next WithResult state.
        adapter?.setList(viewModel.product.complements)
        val restaurant = viewModel.restaurant
        tvRestaurant.text = restaurant.name
    }


    private fun onLoad() {
        toggleProgressBar(true)
    }

    private fun initInsideMenu() {

    }

    private fun initMessage() {

    }

    private fun onInitScreen() {
        // Runs the whole view setup again, which re-attaches the listeners and resets the main
        // button to disabled at a price of zero.
        initView()
        toggleProgressBar(false)
    }

    private fun toggleViewEmptyResult(show: Boolean) {

    }

    override fun onQuantitativeClick(itemMenu: ItemsMenuComplement, item: Complement) {
        // Forwards the complement group and the chosen complement, so the view model can update
        // the quantity within that group.
        viewModel.onClickItemQuantity(itemMenu, item)
    }

    override fun onOptionalClick(itemMenu: ItemsMenuComplement, item: Complement) {
        // Same forwarding for optional complements; any button or price change comes back as a new
        // state.
        viewModel.onClickOptional(itemMenu, item)
    }

    override fun onItemClick(item: Complement) {

    }
}
