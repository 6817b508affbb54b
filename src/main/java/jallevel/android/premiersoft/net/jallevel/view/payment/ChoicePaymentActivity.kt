/*
 * Shows the user's saved credit cards and lets them pick one to pay the current order. In the mode
 * set by an intent extra, it only lists and deletes cards. Card choice, payment method and friend
 * ids are written into the shared order held by SendOrderRepository, which the continue button
 * reads to either confirm and place the order through the view model or open the credit, debit or
 * cash screen. The view model's screenState LiveData drives the UI: each GenericState maps to a
 * handler that toggles the continue bar, the progress bar and the adapter's data. initViewModel
 * must run before initView, because initView ends by calling viewModel.fetch().
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.AnimationHelper
import jallevel.android.premiersoft.net.jallevel.util.CallbackYesNo
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogYesNo
import jallevel.android.premiersoft.net.jallevel.util.showPurchaseConfirmationDialog
import jallevel.android.premiersoft.net.jallevel.util.visible
import jallevel.android.premiersoft.net.jallevel.view.adpters.CreditCardAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CreditCardHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.ChoicePaymentViewModel

/**
 * Implements CreditCardHolder.ViewHolderListener, so each card row calls back into onClick,
 * onClickDelete and getCreditCardSelected here.
 */
class ChoicePaymentActivity : AppCompatActivity(),
    LifecycleOwner, CreditCardHolder.ViewHolderListener
{

    companion object {
        /**
         * The same key serves as the intent extra and the saved-state key, so the mode survives
         * activity recreation.
         */
        private const val MY_CREDIT_CARDS_MODE = "MyCreditCardsMode"

        /**
         * Opens the ordering mode, because no extra is set and getBooleanExtra then falls back to
         * false.
         */
        fun start(context: Context) {
            val intent = Intent(context, ChoicePaymentActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Only builds the intent and the caller must launch it; the true extra hides the continue
         * bar, friend option and subtitle.
         */
        fun createMyCreditCards(context: Context): Intent {
            val intent = Intent(context, ChoicePaymentActivity::class.java)
            intent.putExtra(MY_CREDIT_CARDS_MODE, true)
            return intent
        }
    }

    var adapter: CreditCardAdapter? = null
    // Stays null until onCreate; every check uses == true, so null acts like false.
    private var myCreditCardsMode: Boolean? = null
    // Assigned in initViewModel, which onCreate calls before initView; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var viewModel: ChoicePaymentViewModel

    // Asks for confirmation first; only the yes branch forwards the card to the view model, whose
    // DeleteSucess state then reloads the list.
    override fun onClickDelete(card: CreditCard) {
        showMessageDialogYesNo("Você  deseja  excluir esse cartão ?", object :
            CallbackYesNo {
            override fun onClickNo(customDialog: AlertDialog) {
                customDialog.dismiss()
            }

            override fun onClickYes(customDialog: AlertDialog) {
                customDialog.dismiss()
                viewModel.onClickDelete(card)
            }
        })
    }

    // Lets each row compare itself with the card stored in the shared order; the id is returned as
    // text.
    override fun getCreditCardSelected(): String {
        return SendOrderRepository.getSendOrder().payment.inappCard.cardId.toString()
    }

    // Sets the method to "inappCard" and stores the card id, which the continue button later
    // checks to choose the confirmation path; notifyDataSetChanged redraws the rows so the
    // selection mark moves.
    override fun onClick(creditCard: CreditCard) {
        SendOrderRepository.getSendOrder().payment.setMethod("inappCard")
        SendOrderRepository.getSendOrder().payment.inappCard.cardId = creditCard.id
        adapter?.notifyDataSetChanged()
        (AnimationHelper.animatorY(findViewById(R.id.rlContinue), 300, 0F)).start()
        findViewById<RelativeLayout>(R.id.rlContinueBackground)
            .background = ContextCompat.getDrawable(this, R.drawable.shape_green_less_corner)

        findViewById<TextView>(R.id.text_total_items_order).text = "Finalizar"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_payment_methods)
        // A restored state takes precedence over the launch intent; onSaveInstanceState writes the
        // value read here.
        if (savedInstanceState != null){
            myCreditCardsMode = savedInstanceState.getBoolean(
                MY_CREDIT_CARDS_MODE
            )
        }
        else{
            myCreditCardsMode = intent.getBooleanExtra(MY_CREDIT_CARDS_MODE, false)
        }
        initViewModel()
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The == true comparison turns a null mode into false, so putBoolean always receives a
        // plain Boolean.
        outState.putBoolean(MY_CREDIT_CARDS_MODE, myCreditCardsMode == true)
    }

    private fun initViewModel() {
        // The launch extras, possibly null, go to the factory together with the default
        // AndroidViewModelFactory for this application.
        val bundle = intent.extras
        val factory = BundleAwareViewModelFactory(
            bundle,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        viewModel = ViewModelProviders.of(this, factory)
            .get(ChoicePaymentViewModel::class.java)
        // Registering the view model as a lifecycle observer passes this activity's lifecycle
        // events to it.
        lifecycle.addObserver(viewModel)
        // Bound to this activity's lifecycle, so states arrive only while it is started and stop
        // once it is destroyed.
        viewModel.screenState.observe(this, Observer {
            changeScreenState(it)
        })
    }

    private fun changeScreenState(screenState: GenericState?) {
        // States are matched by identity, so they must be the GenericState singletons; null or any
        // other value falls through and changes nothing.
        when {
            screenState === GenericState.Init -> {
                onInitScreen()
            }
            screenState === GenericState.Load -> {
                onLoad()
            }
            screenState === GenericState.WithResult -> {
                onShowResult()
            }
            screenState === GenericState.InsertSucess -> {
                onInsertSuccess()
            }
            screenState === GenericState.DeleteSucess -> {
                onDeleteSuccess()
            }
            screenState === GenericState.Error -> {
                onShowError()
            }
        }
    }

    // Reloads the list after a deletion and restores the controls that onLoad disabled.
    private fun onDeleteSuccess() {
        viewModel.message
        viewModel.fetch()
        ViewHelper.enableButton(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    // Opens the finish screen only when the view model holds an order result; the controls are
    // restored in either case.
    private fun onInsertSuccess() {
        val orderSuccess = viewModel.orderSuccess
        if (orderSuccess != null)
            PaymentFinishOrderActivity.start(this, orderSuccess)

        ViewHelper.enableButton(findViewById(R.id.rlContinue))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        ViewHelper.enableButton(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    private fun onShowError() {
        ViewHelper.enableButton(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        // The dialog appears only when both the throwable and its message are non-null.
        val errorThrowable = viewModel.throwableError.value
        errorThrowable?.message?.let { showMessageDialog(it) }
    }

    private fun onShowResult() {
        // Swaps in the view model's list; the adapter is null only before
        // initRecycleViewCreditCard has run.
        adapter?.dataSource = viewModel.list
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    // Blocks the continue bar and shows the spinner while a request runs; the success and error
    // handlers undo this.
    private fun onLoad() {
        ViewHelper.disableView(findViewById(R.id.rlContinueBackground))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = false
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    private fun onInitScreen() {
        initView()
    }

    // The adapter is created before fetch runs at the end, so a WithResult state has an adapter to
    // fill.
    private fun initView() {
        initButtonAddCard()
        initButtonContinue()
        initButtonFriend()
        initTotalValueOrder()
        initRecycleViewCreditCard()

        if (myCreditCardsMode == true) {
            findViewById<LinearLayout>(R.id.ll_subtitle).visible(false)
        } else {
            val sendOrder = SendOrderRepository.getSendOrder()
            val shipment = SendOrderRepository.getShipment()
            // For example, items 15 plus shipment 3 give 18, which is below 20 and hides the
            // friend row and its divider; a sum of 20 or more keeps them.
            if (sendOrder.sumTotal() + shipment.getShipment() < 20) {
                findViewById<RelativeLayout>(R.id.rlByFriend).visibility = View.GONE
                findViewById<View>(R.id.dividerFriends).visibility = View.GONE
            }
        }

        // The toolbar arrow finishes directly, while onBackPressed also clears friendsId first.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        viewModel.fetch()
    }

    private fun initButtonFriend() {
        if (myCreditCardsMode == true) {
            findViewById<LinearLayout>(R.id.llByFriends).visible(false)
        } else {
            // Opening the friend picker also switches the continue bar to "Continuar" with the
            // primary border, the look of the non-card path.
            findViewById<RelativeLayout>(R.id.rlByFriend).setOnClickListener {
                FriendActivity.start(this)
                (AnimationHelper.animatorY(findViewById(R.id.rlContinue), 300, 0F)).start()
                findViewById<RelativeLayout>(R.id.rlContinueBackground)
                    .background = ContextCompat.getDrawable(this, R.drawable.shape_primary_border)
                findViewById<TextView>(R.id.text_total_items_order).text = "Continuar"
            }
        }
    }

    override fun onBackPressed() {
        // Empties the friend ids stored in the shared order before leaving this screen.
        SendOrderRepository.getSendOrder().friendsId.clear()
        super.onBackPressed()
    }

    private fun initRecycleViewCreditCard() {
        val rvCreditCards = findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ChoicePaymentActivity)
        }
        // The activity itself is the adapter's row listener.
        adapter = CreditCardAdapter(this)
        rvCreditCards.adapter = adapter
    }


    private fun initButtonAddCard() {
        // 336 is only the request code; onActivityResult ignores it and reloads the list for any
        // result.
        findViewById<RelativeLayout>(R.id.rlBycard).setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    InsertCreditCardActivity::class.java
                ), 336
            )
        }
    }

    // Any returning activity (e.g. a newly inserted card) triggers a reload of the card list
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        viewModel.fetch()
    }

    private fun initTotalValueOrder() {
        // The total is read once during setup and formatted with FormatHelper.formatPrice.
        val orderTotalValue = SendOrderRepository.getOrderTotal()
        findViewById<TextView>(R.id.text_total_amount_items_order).text =
            FormatHelper.formatPrice(orderTotalValue)
    }

    private fun initButtonContinue() {
        if (myCreditCardsMode == true) {
            findViewById<RelativeLayout>(R.id.rlContinue).visible(false)
        } else {
            findViewById<RelativeLayout>(R.id.rlContinue).setOnClickListener {
                // Matches the method that onClick stored, ignoring case; any other method sends
                // the user to CreditDebitOrMoneyPaymentActivity instead.
                if (SendOrderRepository.getSendOrder().payment.method.equals("inappCard",
                                true)
                ) {
                    showPurchaseConfirmationDialog(
                    SendOrderRepository.getAddressDelivery(),
                    adapter?.dataSource?.find {
                            SendOrderRepository
                                .getSendOrder()
                                .payment
                                .inappCard
                                .cardId == it.id }
                    )
                    {
                        // Confirming places the order; the InsertSucess state then opens the
                        // finish screen.
                        viewModel.insertOrder()
                    }
                } else {
                    CreditDebitOrMoneyPaymentActivity.start(this)
                }
            }
        }
    }

    // Casts to RelativeLayout.LayoutParams, so the view must sit inside a RelativeLayout or a
    // ClassCastException follows; the margins are in pixels.
    private fun selectButtonV(rLayout: RelativeLayout) {
        val params = rLayout.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(4, 4, 4, 4)
        rLayout.layoutParams = params
    }

    // Casts to LinearLayout.LayoutParams, so it works only for views whose parent is a
    // LinearLayout.
    private fun selectButton(rLayout: RelativeLayout) {
        val params = rLayout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(4, 4, 4, 4)
        rLayout.layoutParams = params
    }

    // Resets all four margins to 0 pixels, using the same LinearLayout cast as selectButton.
    private fun notSelectButton(rLayout: RelativeLayout) {
        val params = rLayout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        rLayout.layoutParams = params
    }

    private fun initButtonSelectByCash() {

    }

}
