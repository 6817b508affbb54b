/*
 * Runs the shopping bag screen. It lists the order lines with address, freight, coupon, CPF/CNPJ
 * and total, lets the user edit or delete lines and open sub-screens, and offers login before
 * payment. BagViewModel pushes GenericState values through screenState, and changeScreenState
 * turns each one into view changes, mostly through onShowResult, which reads both the view model
 * and SendOrderRepository. Sub-screens are opened for a result, and onActivityResult hands their
 * answers to the view model or redraws. Facebook login runs through mCallbackManager; onCreate
 * must create it before initView registers it, and its results arrive only through the last branch
 * of onActivityResult.
 */
package jallevel.android.premiersoft.net.jallevel.view.bag

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.material.bottomsheet.BottomSheetDialog

import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ItemOrders
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.getCNPJCPF
import jallevel.android.premiersoft.net.jallevel.util.getCoupon
import jallevel.android.premiersoft.net.jallevel.util.getObservation
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.address.AddressActivity
import jallevel.android.premiersoft.net.jallevel.view.adpters.ProductItemAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.ProductItemHolder
import jallevel.android.premiersoft.net.jallevel.view.cupons.CouponsActivity
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.observation.InsertOrUpdateObservation
import jallevel.android.premiersoft.net.jallevel.view.payment.ChoicePaymentActivity
import jallevel.android.premiersoft.net.jallevel.view.payment.InsertOrUpdateCNPJCPFActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginEmailActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.InsertOrUpdateItemActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BagViewModel
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory

/**
 * The activity is the row listener handed to ProductItemAdapter, so taps on a row's more button
 * come back here through onMoreClick.
 */
class BagActivity : AppCompatActivity(), LifecycleOwner, ProductItemHolder.ViewHolderListener {
    /**
     * Null until onCreate creates it. onActivityResult feeds it every request code that no earlier
     * branch handles, and that is how LoginManager learns the login outcome.
     */
    private var mCallbackManager: CallbackManager? = null

    /**
     * Set in initViewModel, which onCreate runs before initView, so click handlers and state
     * callbacks can use it.
     */
    private lateinit var viewModel: BagViewModel
    /**
     * Null until initRecycleView runs, which is why every use goes through ?.
     */
    private var adapter: ProductItemAdapter? = null

    // The receipt's CPF/CNPJ saved on InsertOrUpdateCNPJCPFActivity; SendOrder has no field for it
    private var cnpjCpf = ""

    override fun onItemClick(item: ItemOrders) {
    }

    /**
     * Opens the bottom sheet of actions for the tapped line.
     */
    override fun onMoreClick(item: SendOrderItems) {
        openDialog(item)
    }

    /**
     * Order matters here. The CallbackManager has to exist before initView passes it to
     * registerCallback, or the login callback would be registered with null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCallbackManager = CallbackManager.Factory.create()
        setContentView(R.layout.act_bag)
        initViewModel()
        initView()
    }

    /**
     * Wires every click handler and then picks the login box or the payment box. It runs from
     * onCreate and again on GenericState.Init, so each run sets the listeners again and registers
     * one more Facebook callback.
     */
    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        initMensage()
        initButton()
        initFreight()
        initCupom()
        initCpfCnpj()
        initAddMoreItems()
        initEmail()
        initBack()
        initBtFacbook()
        // Both branches end in logOut, so a tap on the Facebook button clears any earlier session.
        // When a token exists, its refresh is only started asynchronously.
        findViewById<LoginButton>(R.id.bt_with_facebook)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (AccessToken.getCurrentAccessToken() == null) {
                        Log.i(
                            "LOGGED", "Logged out"
                        )
                        LoginManager.getInstance().logOut()
                    } else {
                        AccessToken.refreshCurrentAccessTokenAsync()
                        LoginManager.getInstance().logOut()
                    }
                }
            })
        // Login results reach this callback only after onActivityResult forwards them to
        // mCallbackManager.
        LoginManager.getInstance().registerCallback(
            mCallbackManager,
            object : FacebookCallback<LoginResult> {
                // On success, a Graph "me" request asks for id, first_name, last_name and email.
                // Its callback sends the current token, the user id and the returned JSON to
                // validateFacebook.
                override fun onSuccess(loginResult: LoginResult) {
                    Log.i("SUCESS", "SUCESS")

                    val request =
                        GraphRequest.newMeRequest(
                            AccessToken.getCurrentAccessToken(),
                            GraphRequest.GraphJSONObjectCallback { `object`, response ->
                                val token = AccessToken.getCurrentAccessToken().token
                                val userID = AccessToken.getCurrentAccessToken().userId
                                viewModel.validateFacebook(token, userID, `object`)
                            })
                    val parameters = Bundle()
                    parameters.putString(
                        "fields",
                        "id,first_name,last_name,email"
                    )
                    request.parameters = parameters
                    // Runs in the background; the callback above fires later, when the response
                    // arrives.
                    request.executeAsync()
                }

                override fun onCancel() {
                    Log.i("onCancel", "onCancel")
                }

                // A failed login shows a dialog, while a cancelled one (onCancel) is only logged.
                override fun onError(exception: FacebookException) {
                    this@BagActivity.showMessageDialog(getString(R.string.facebook_login_error))
                }
            })
        // Only initView sets these two visibilities, so a login made elsewhere shows here only
        // after initView runs again.
        val repository: MainRepository = MainRepository.get()
        if (repository.authentication == null) {
            findViewById<LinearLayout>(R.id.ll_login).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llContainerChoicPayament).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_login).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llContainerChoicPayament).visibility = View.VISIBLE
        }
    }

    /**
     * The visible button forwards its tap to the Facebook LoginButton, which starts the SDK flow
     * and also runs the listener set in initView.
     */
    private fun initBtFacbook() {
        findViewById<Button>(R.id.bt_facebook)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    findViewById<LoginButton>(R.id.bt_with_facebook).performClick()
                }
            })
    }

    /**
     * Back arrow: closes the bag and returns to whatever screen opened it.
     */
    private fun initBack() {
        findViewById<ImageView>(R.id.image_side_menu)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    finish()
                }
            })
    }

    private fun initEmail() {
        findViewById<Button>(R.id.bt_email).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(
                    Intent(
                        this@BagActivity,
                        LoginEmailActivity::class.java
                    )
                )
            }
        })
    }

    /**
     * Closing the bag is how the user goes back to add more items on the screen that opened it.
     */
    private fun initAddMoreItems() {
        findViewById<TextView>(R.id.tv_add_more_items)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    finish()
                }
            })
    }

    /**
     * Hands over the current value, empty until one is saved, so the editor can start from it. The
     * answer comes back under REQUEST_CODE_CPF_CPNJ.
     */
    private fun initCpfCnpj() {
        findViewById<TextView>(R.id.tvAddCpfCpnj).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                InsertOrUpdateCNPJCPFActivity.startForResult(
                    this@BagActivity,
                    cnpjCpf
                )
            }
        })
    }

    /**
     * Passes the order sum from SendOrderRepository to the coupon screen. The chosen coupon
     * returns under REQUEST_COUPON.
     */
    private fun initCupom() {
        findViewById<TextView>(R.id.tvAddCupom).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                CouponsActivity.startForResult(
                    this@BagActivity,
                    SendOrderRepository.getSendOrder().sumTotal(),
                    CouponsActivity.REQUEST_COUPON
                )
            }
        })
    }

    /**
     * The chosen address comes back under REQUEST_CODE_CHANGE_ADDRESS, and that return triggers a
     * refetch.
     */
    private fun initFreight() {
        findViewById<TextView>(R.id.tvChangeAddress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                AddressActivity.startForResult(
                    this@BagActivity,
                    AddressActivity.REQUEST_CODE_CHANGE_ADDRESS
                )
            }
        })
    }

    /**
     * Opens payment without waiting for a result. The EnableButton state enables this button and
     * the Error state disables it.
     */
    private fun initButton() {
        findViewById<Button>(R.id.llChoicPayament).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ChoicePaymentActivity.start(this@BagActivity)
            }
        })
    }

    private fun onReLoad() {
        toggleProgressBar(false)
    }

    /**
     * Vertical list of order lines. The adapter gets this activity as its listener, and
     * onShowResult supplies its data.
     */
    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = ProductItemAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Neither companion start function puts extras on the intent, so the bundle is null when the
     * bag is opened through them. ViewModelProviders keeps the same BagViewModel across
     * configuration changes. addObserver lets it receive this activity's lifecycle events, and the
     * observer is tied to this activity's lifecycle.
     */
    private fun initViewModel() {


        val intentBundle = intent.extras
        viewModel = ViewModelProviders.of(
            this,
            BundleAwareViewModelFactory(
                intentBundle,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )
        ).get(BagViewModel::class.java)
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, Observer { changeScreenState(it) })
    }

    /**
     * Maps each state to its handler; any state not listed here changes nothing.
     * FirstLoginWithFacebook opens the user form with the view model's userToken and the flag
     * true.
     */
    private fun changeScreenState(newState: GenericState) {
        if (newState == GenericState.Init) {
            onInitScreen()
        } else if (newState == GenericState.Load) {
            onLoad()
        } else if (newState == GenericState.Reload) {
            onReLoad()
        } else if (newState == GenericState.EnableButton) {
            onEnableButton()
        } else if (newState == GenericState.WithResult) {
            onShowResult()
        } else if (newState == GenericState.ResultEmpty) {
            onShowEmptyResult()
        } else if (newState == GenericState.FacebookAuthenticate) {
            onFacebookAuthenticate()
        } else if (newState == GenericState.FirstLoginWithFacebook) {
            InsertOrEditUserActivity.start(this, viewModel.userToken, true)
        } else if (newState == GenericState.Error) {
            onShowError()
        }
    }

    /**
     * Once the Facebook account is authenticated, the bag is replaced by the home screen.
     */
    private fun onFacebookAuthenticate() {
        HomeActivity.start(this)
        finish()
    }

    private fun onEnableButton() {
        ViewHelper.enableButton(findViewById(R.id.llChoicPayament))
    }

    /**
     * Shows the empty view, and shows a dialog only when the stored throwable has a non-null
     * message. It also disables the payment button.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
        viewModel.throwableError.value?.message?.let { showMessageDialog(it) }
        ViewHelper.disableButton(findViewById(R.id.llChoicPayament))
    }

    private fun toggleViewList(show: Boolean) {
        findViewById<RecyclerView>(R.id.recycler_view).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    private fun onShowEmptyResult() {
        toggleProgressBar(false)
        toggleViewList(false)
        toggleViewEmptyResult(true)
    }

    /**
     * Redraws the whole bag. It runs for WithResult, after an item edit (126), after a CPF/CNPJ
     * return and after a delete. A null address or an empty id shows the sign-in prompt and hides
     * the change-address link.
     */
    private fun onShowResult() {
        toggleProgressBar(false)
        toggleViewList(true)
        toggleViewEmptyResult(false)
        adapter?.dataSource = viewModel.getItems()
        val idAddress = viewModel.address?.id ?: ""
        if (idAddress.isEmpty()) {
            findViewById<TextView>(R.id.tvAddAddressAlias).text = "Entre para selecionar um endereço"
            findViewById<TextView>(R.id.tvChangeAddress).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvAddAddressAlias).text = viewModel.address?.alias
            findViewById<TextView>(R.id.tvChangeAddress).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvFreight).text = FormatHelper.formatPrice(viewModel.shipment)
        findViewById<TextView>(R.id.tvFreight).text = FormatHelper.formatPrice(viewModel.shipment)
        // Free shipping wins over a discount. A coupon that has neither, or no coupon at all,
        // leaves the coupon row as it was. For example, a coupon with discount 0 and
        // shipmentFeeFree false changes nothing.
        val coupon = viewModel.coupon
        coupon?.let {
            if (it.shipmentFeeFree) {
                findViewById<LinearLayout>(R.id.llCupon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCoupon).text = "Frete Grátis"
                findViewById<TextView>(R.id.tvAddCupom).text = " Trocar"
            } else if (it.discount > 0) {
                findViewById<TextView>(R.id.tvAddCupom).text = " Trocar"
                findViewById<LinearLayout>(R.id.llCupon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCoupon).text =
                    FormatHelper.formatPrice(it.discount.toFloat())
            }
        }
        // An empty value leaves the label's previous text in place.
        if (cnpjCpf.isNotEmpty()) {
            findViewById<TextView>(R.id.tvAddCpfCpnj).text = "CPF/CNPJ na nota: $cnpjCpf"
        }
        // The total comes from SendOrderRepository, not from the view model.
        findViewById<TextView>(R.id.tvValueTotal).text =
            FormatHelper.formatPrice(SendOrderRepository.getOrderTotal())
        // Example: minTime 30 and maxTime 45 show "Previsão de entrega: 30-45 min".
        val restaurant = viewModel.restaurant
        findViewById<TextView>(R.id.tvPreviewDelivery).text =
            "Previsão de entrega: " + restaurant.minTime + "-" + restaurant.maxTime + " min"
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    /**
     * Runs initView again, so listeners are reset and the login or payment box is chosen against
     * the current authentication.
     */
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)
    }


    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request codes: 126 edit item, 20 address, 250 observation, 80 coupon. Code 126 redraws
        // the lines and totals here and then also reaches the final else.
        if (requestCode == 126) {
            onShowResult()
        }
        // No branch checks resultCode. A cancelled address screen also triggers fetch, and the
        // other branches read whatever data came back.
        if (requestCode == AddressActivity.REQUEST_CODE_CHANGE_ADDRESS) {
            viewModel.fetch()
        } else if(requestCode == InsertOrUpdateObservation.REQUEST_INSERT_OR_UPDATE_OBS){
            // Before opening this screen, onClickEditObs stored the target line in
            // viewModel.itemEdit; only the text comes back here. The rows are redrawn even when no
            // observation is returned.
            var obs: String? = null
            if (data != null) {
                obs = data.getObservation()
            }
            if (obs != null) {
                viewModel.applyObs(obs)
            }
            adapter?.notifyDataSetChanged()
        } else if (requestCode == CouponsActivity.REQUEST_COUPON) {
            // The coupon goes to the view model only when one came back; this branch does no
            // redraw of its own.
            var coupon: Coupon? = null
            if (data != null) {
                coupon = data.getCoupon()
            }
            if (coupon != null) {
                viewModel.applyCoupon(coupon)
            }
        } else if (requestCode == InsertOrUpdateCNPJCPFActivity.REQUEST_CODE_CPF_CPNJ) {
            // A saved document is kept and shown here; leaving the screen without saving keeps the
            // old one.
            data?.extras?.let { cnpjCpf = it.getCNPJCPF() }
            onShowResult()
        }else {
            // Everything else, including request 126, goes on to the Facebook login flow
            mCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        /**
         * The bag reads its restaurant from SendOrderRepository, where adding its items put it; the
         * menu it is opened from may be another restaurant's. Request code 500 is the same value
         * the bag sets as its result when the last item is deleted.
         */
        fun start(ctx: Activity, restaurant: Restaurant) {
            val intent = Intent(ctx, BagActivity::class.java)
            ctx.startActivityForResult(intent, RestaurantActivity.REQUEST_DELETE)
        }

        /**
         * A caller using this overload gets no result, so the REQUEST_DELETE set when the bag
         * empties reaches nobody.
         */
        fun start(ctx: Context) {
            val intent = Intent(ctx, BagActivity::class.java)
            ctx.startActivity(intent)
        }
    }

    /**
     * Bottom sheet with delete, edit observation and edit item actions for one line. Each action
     * runs first and then dismisses the sheet.
     */
    private fun openDialog(item: SendOrderItems) {
        val view = this.layoutInflater.inflate(R.layout.sheet_main, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(view)

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDelete = view.findViewById<TextView>(R.id.tvDelete)
        val tvEditObs = view.findViewById<TextView>(R.id.tvEditObs)
        val tvEditItem = view.findViewById<TextView>(R.id.tvEditItem)
        tvTitle.text = item.title

        tvDelete.setOnClickListener {
            onClickDelete(item)
            bottomSheetDialog.dismiss()
        }

        tvEditObs.setOnClickListener {
            onClickEditObs(item)
            bottomSheetDialog.dismiss()
        }

        tvEditItem.setOnClickListener {
            onClickEditItem(item)
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    /**
     * Uses the literal 126, which the first check in onActivityResult matches to redraw the bag.
     */
    private fun onClickEditItem(item: SendOrderItems) {
        InsertOrUpdateItemActivity.startForResult(this, item, 126)
    }

    /**
     * itemEdit is set before the editor opens, so the returned text can be tied to this line. A
     * null or empty observation starts the editor with "".
     */
    private fun onClickEditObs(item: SendOrderItems) {
        viewModel.itemEdit = item
        if (item.observation.isNullOrEmpty()) {
            InsertOrUpdateObservation.startForResult(
                this,
                "",
                InsertOrUpdateObservation.REQUEST_INSERT_OR_UPDATE_OBS
            )
        } else {
            InsertOrUpdateObservation.startForResult(
                this,
                item.observation.toString(),
                InsertOrUpdateObservation.REQUEST_INSERT_OR_UPDATE_OBS
            )
        }
    }

    /**
     * Uses ===, so a line is removed only when it is the same object the adapter showed. If no
     * line matches, nothing changes.
     */
    private fun onClickDelete(item: SendOrderItems) {
        // Only the tapped line is removed, not another line of the same dish. The return right
        // after removeAt stops the loop from going on over the changed list.
        SendOrderRepository.getSendOrder().items.forEachIndexed { index, line ->
            if (item === line) {
                SendOrderRepository.getSendOrder().items.removeAt(index)
                // Example: with two lines, deleting one leaves one and the bag redraws. Deleting
                // the last one empties the list, so REQUEST_DELETE is set as the result and the
                // bag closes.
                if (SendOrderRepository.getSendOrder().items.isEmpty()) {
                    setResult(RestaurantActivity.REQUEST_DELETE)
                    finish()
                } else {
                    onShowResult()
                }

                return
            }
        }
    }

    private fun initToolbar() {}
    private fun initInsideMenu() {}
    private fun initMensage() {}
    private fun toggleProgressBar(show: Boolean) {}
    private fun toggleViewEmptyResult(show: Boolean) {}

}
