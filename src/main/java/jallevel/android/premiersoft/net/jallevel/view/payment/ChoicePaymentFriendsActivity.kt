/*
 * Lets the user pick a saved credit card and confirm a payment. With the "userB" extra it pays an
 * existing OrderPendency taken from the intent; without it, it places the new order held in the
 * shared SendOrderRepository. onCreate reads the extras and sets up a ChoicePaymentViewModel, and
 * every UI change after that comes through its screenState LiveData and changeScreenState. Taps
 * and deletes on card rows arrive from CreditCardAdapter through the
 * CreditCardHolder.ViewHolderListener callbacks. The chosen card id is kept in the shared send
 * order, not in the activity. The continue button opens a confirmation dialog, then calls pay or
 * insertOrder on the view model, whose later states re-enable the button.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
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
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.AnimationHelper
import jallevel.android.premiersoft.net.jallevel.util.CallbackYesNo
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogYesNo
import jallevel.android.premiersoft.net.jallevel.util.showPurchaseConfirmationDialog
import jallevel.android.premiersoft.net.jallevel.view.adpters.CreditCardAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CreditCardHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.ChoicePaymentViewModel

class ChoicePaymentFriendsActivity : AppCompatActivity(), LifecycleOwner,CreditCardHolder.ViewHolderListener   {

    /**
     * Asks for confirmation first. Only the Yes branch passes the card to the view model, and its
     * DeleteSucess state then reaches onDeleteSuccess, which fetches the list again.
     */
    override fun onClickDelete(card: CreditCard) {
        showMessageDialogYesNo("Você  deseja  excluir esse cartão ?",object:CallbackYesNo{
            override fun onClickNo(customDialog: AlertDialog) {
                customDialog.dismiss()
            }

            override fun onClickYes(customDialog: AlertDialog) {
                customDialog.dismiss()
                viewModel.onClickDelete(card)
            }
        })
    }

    /**
     * The adapter compares each row with this id to mark the selection. Because toString is called
     * on a nullable id, nothing selected gives the text "null".
     */
    override fun getCreditCardSelected(): String {
        return SendOrderRepository.getSendOrder().payment.inappCard.cardId.toString()
    }

    companion object {
        /**
         * Starts the screen with no extras, so isUserB stays false and the new-order path is used.
         */
        fun start(context: Context) {
            val intent = Intent(context, ChoicePaymentFriendsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initViewModel, which onCreate runs before initView, because initView ends by
     * calling fetch on it.
     */
    private lateinit var viewModel: ChoicePaymentViewModel
    /**
     * Stays null until initRecycleViewCreditCard runs. Callers use ?. so a call made earlier skips
     * the adapter instead of failing.
     */
    private  var adapter: CreditCardAdapter? = null
    /**
     * Set once in onCreate before initView builds the click handlers, so those handlers see the
     * final value.
     */
    private var isUserB : Boolean = false
    /**
     * Assigned only when isUserB is true, and it is read only on user-B branches. Reading it on
     * the new-order path would throw because the lateinit field was never set.
     */
    private  lateinit var orderPendency: OrderPendency


    /**
     * Writes the method and the card id into the shared order, then redraws every row so the
     * adapter's check through getCreditCardSelected moves to the new card. After that it animates
     * the continue bar with AnimationHelper and restyles it with the green shape.
     */
    override fun onClick(creditCard: CreditCard) {
        SendOrderRepository.getSendOrder().payment.method = "inappCard"
        SendOrderRepository.getSendOrder().payment.inappCard.cardId =
            creditCard.id
        adapter?.notifyDataSetChanged()
        AnimationHelper.animatorY(findViewById(R.id.rlContinue), 300, 0f).start()
        findViewById<RelativeLayout>(R.id.rlContinueBackground).background =
            ContextCompat.getDrawable(this, R.drawable.shape_green_less_corner)
        findViewById<TextView>(R.id.text_total_items_order).text = "Finalizar"
        // User B keeps the pendency's part shown in onCreate; the split is of the local bag.
        if (!isUserB) findViewById<TextView>(R.id.text_total_amount_items_order ).text = FormatHelper.formatPrice(
            viewModel.valueTotal.splitPendency)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_methods)
        // A missing extra gives false, which means the new-order path.
        this.isUserB = intent.getBooleanExtra("userB", false);
        if(isUserB) {
            // Callers that pass userB = true must also put a serializable OrderPendency under
            // "order". A missing extra gives null, and the non-null cast then throws.
            this.orderPendency = this.intent.getSerializableExtra("order") as OrderPendency

            val textView: TextView = findViewById(R.id.text_total_amount_items_order)
            // A null split part is shown as a formatted zero.
            textView.setText(FormatHelper.formatPrice(orderPendency.splitPaymentPart ?: 0F))
        }
        // The view model must exist before initView, since initView calls viewModel.fetch.
        initViewModel()
        initView()
    }

    private fun initViewModel() {
        // The intent extras go to BundleAwareViewModelFactory together with the default
        // AndroidViewModelFactory for this application.
        val factory = BundleAwareViewModelFactory(
            bundle = intent.extras,
            AndroidViewModelFactory.getInstance(application)
        )
        viewModel = ViewModelProviders.of(this, factory).get(ChoicePaymentViewModel::class.java)
        // As a lifecycle observer, the view model receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, Observer { newState -> changeScreenState(newState) })
    }


    /**
     * A null state, or one not listed here, leaves the screen as it is.
     */
    private fun changeScreenState(newState: GenericState?) {
        when {
            newState == GenericState.Init -> onInitScreen()
            newState == GenericState.Load -> onLoad()
            newState == GenericState.WithResult -> onShowResult()
            newState == GenericState.InsertSucess -> onInsertSuccess()
            newState == GenericState.DeleteSucess -> onDeleteSuccess()
            newState == GenericState.Error -> onShowError()
        }
    }

    /**
     * Shows the view model's message and fetches again so the list reflects the deletion. It then
     * makes the continue button usable and hides the progress bar.
     */
    private fun onDeleteSuccess() {
        showMessageDialog(viewModel.message.displayMessage)
        viewModel.fetch()
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    /**
     * After a successful order or payment, the finish screen opens with the view model's
     * orderSuccess, or with the intent's pendency for user B. If orderSuccess is null, nothing
     * opens, but the button is still re-enabled.
     */
    private fun onInsertSuccess() {

        viewModel.orderSuccess?.let {
            if (!isUserB) {
                PaymentFinishOrderActivity.start(this, it)
            } else {
                PaymentFinishOrderActivity.start(this, orderPendency)
            }

        }

        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinue))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    /**
     * Makes continue clickable again and shows the error's message. An error with no message shows
     * no dialog.
     */
    private fun onShowError() {
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        viewModel.throwableError.value?.message?.let { showMessageDialog(it) }
    }

    /**
     * The fetched list replaces the adapter's data. For user B the total is not changed here, so
     * it keeps the value set in onCreate.
     */
    private fun onShowResult() {
        if (!isUserB) findViewById<TextView>(R.id.text_total_amount_items_order ).setText(
              FormatHelper.formatPrice(viewModel.valueTotal.splitPendency))
        adapter?.dataSource = viewModel.list
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }


    /**
     * While loading, continue is not clickable, so a second tap cannot send another request.
     */
    private fun onLoad() {
        ViewHelper.disableView(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = false
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    /**
     * The Init state runs initView again, which rebuilds the listeners and adapter and fetches
     * once more.
     */
    private fun onInitScreen() {
        initView()
    }

    /**
     * Both exits, this back arrow and onBackPressed, empty friendsId in the shared send order
     * before leaving.
     */
    private fun initView() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            SendOrderRepository.getSendOrder().friendsId.clear()
            finish()
        }
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        initButtonAddCard()
        initButtonContinue()
        initRecycleViewCreditCard()
        viewModel.fetch()

    }

    override fun onBackPressed() {
        SendOrderRepository.getSendOrder().friendsId.clear()
        super.onBackPressed()
    }

    /**
     * The adapter gets this activity as its listener, so row events come back to onClick,
     * onClickDelete and getCreditCardSelected.
     */
    private fun initRecycleViewCreditCard() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(this)
        adapter = CreditCardAdapter(this@ChoicePaymentFriendsActivity)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun initButtonAddCard() {

        // Opens card entry for a result with request code 336.
        findViewById<RelativeLayout>(R.id.rlBycard).setOnClickListener {
            startActivityForResult(
                Intent(this@ChoicePaymentFriendsActivity, InsertCreditCardActivity::class.java),
                336
            )
        }

    }
    /**
     * Every return fetches again, so a card added there shows up in the list. The request code and
     * the result code are not checked, and a cancel also fetches.
     */
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        viewModel.fetch()


    }



    private fun initButtonContinue() {
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        ViewHelper.enableButton(findViewById<RelativeLayout>(R.id.rlContinueBackground))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlContinue).setOnClickListener {


            // User B pays an existing pendency with the selected card. With no card selected,
            // cardId is null and tapping does nothing.
            if (isUserB) {

                // Read at tap time, because onClick can change the selection at any moment.
                val cardId =SendOrderRepository.getSendOrder().payment.inappCard.cardId

                cardId?.let {
                    // The dialog gets the card found in the adapter's list by the stored id, or
                    // null if it is not there. On confirmation, pay gets the pendency id as text
                    // and the card id as an Int.
                    showPurchaseConfirmationDialog(
                        address = orderPendency.address,
                        creditCard = 	adapter?.dataSource?.find { p -> p.id == SendOrderRepository.getSendOrder().payment.inappCard.cardId  },
                        onConfirmation = {
                            viewModel.pay(orderPendency.id.toString(),cardId.toInt())

                        }
                    )

                }
            } else if (SendOrderRepository.getSendOrder().payment.method.equals("inappCard", ignoreCase = true)){

                // The new-order path goes on only when the method is inappCard, compared without
                // regard to case, which onClick sets. The address comes from the repository, and
                // confirming calls insertOrder.
                showPurchaseConfirmationDialog(
                    address = SendOrderRepository.getAddressDelivery(),
                   creditCard= adapter?.dataSource?.find { p -> p.id == SendOrderRepository.getSendOrder().payment.inappCard.cardId  },
                    onConfirmation = {
                        viewModel.insertOrder()
                    }
                )


            }



        }
    }

    private fun initButtonSelectByCash() {
    }

    private fun selectButton(layout: RelativeLayout) {
        val params = layout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(4, 4, 4, 4)
        layout.layoutParams = params
    }

    private fun notSelectButton(layout: RelativeLayout) {
        val params = layout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        layout.layoutParams = params
    }


}
