/*
 * Lets the user pay for the current order with cash or a card brand, then submits the order and
 * reacts to the view model's screen state. The payment choice is kept on
 * SendOrderRepository.getSendOrder().payment, which the card grid, the cash and card toggles and
 * the finish button write and read. onCreate builds the view model before the views, and the
 * observer maps each GenericState to a progress, error or result step. A non-null orderSucess
 * opens PaymentFinishOrderActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumCard
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.AnimationHelper
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.MoneyTextWatcher
import jallevel.android.premiersoft.net.jallevel.view.adpters.TypeCardAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.TypeCardHolder
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.CreditDebitOrMoneyPaymentModel

/**
 * Implements TypeCardHolder.ViewHolderListener so each card cell can report a tap and read the
 * selected brand.
 */
class CreditDebitOrMoneyPaymentActivity : AppCompatActivity(), LifecycleOwner,
    TypeCardHolder.ViewHolderListener {

    /**
     * Assigned in initViewModel, which onCreate runs before initView, so the finish button's
     * insertOrder calls always find it set.
     */
    private lateinit var viewModel: CreditDebitOrMoneyPaymentModel

    companion object {

        /**
         * Puts no extras on the Intent, so intent.extras in initViewModel is null when the screen
         * is opened this way.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CreditDebitOrMoneyPaymentActivity::class.java))
        }
    }

    /**
     * Created anew in initRecycleView each time initView runs; onClick refreshes it after a brand
     * is chosen.
     */
    private var adapter: TypeCardAdapter? = null

    /**
     * Returns the brand stored on the order. After a card tap this is that card's id as text, and
     * after a cash choice it is empty.
     */
    override fun getSelected(): String = SendOrderRepository.getSendOrder().payment.brand.toString()

    /**
     * Choosing a card also switches the method to creditCard and clears changeFor to 0f, so a card
     * tap alone is enough for the finish button to submit.
     */
    override fun onClick(card: EnumCard) {
        SendOrderRepository.getSendOrder().payment.method = "creditCard"
        SendOrderRepository.getSendOrder().payment.changeFor = 0f
        SendOrderRepository.getSendOrder().payment.brand = card.id.toString()

        // Rebinds every cell, since the previous selection must change as well as the new one.
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_credit_debit_or_money)
        initViewModel()
        initView()
    }

    private fun initViewModel() {
        // Passes the launch extras and the default AndroidViewModelFactory to
        // BundleAwareViewModelFactory; the result is scoped to this activity.
        viewModel = ViewModelProviders
            .of(
                this,
                BundleAwareViewModelFactory(
                    intent.extras,
                    ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                )
            )
            .get(CreditDebitOrMoneyPaymentModel::class.java)
        // Registers the view model for this activity's lifecycle events, which needs it to be a
        // lifecycle observer.
        lifecycle.addObserver(viewModel)

        viewModel.screenState.observe(this, Observer {
            changeScreenState(it!!)
            Log.i("-->>", SendOrderRepository.getSendOrder().items.size.toString())

        })
    }

    /**
     * A state not among these four is ignored.
     */
    private fun changeScreenState(newState: GenericState) {
        when {
            newState == GenericState.Init -> onInitScreen()
            newState == GenericState.Load -> onLoad()
            newState == GenericState.WithResult -> onShowResult()
            newState == GenericState.Error -> onShowError()

        }
    }

    /**
     * Hides the progress bar first; the dialog shows only when the stored error has a non-null
     * message.
     */
    private fun onShowError() {
        toggleProgressBar(false)

        viewModel.throwableError.value?.message?.let { message ->
            showMessageDialog(message)
        }
    }

    private fun onLoad() {
        toggleProgressBar(true)

    }

    /**
     * Navigation happens only when orderSucess is non-null; otherwise the screen just stops
     * showing progress.
     */
    private fun onShowResult() {
        toggleProgressBar(false)

        viewModel.orderSucess?.let {
            PaymentFinishOrderActivity.start(this, it)
        }
    }

    /**
     * Rebuilds the views, which installs fresh listeners and a fresh adapter.
     */
    private fun onInitScreen() {
        initView()
        toggleProgressBar(false)

    }

    /**
     * Toolbar navigation closes the screen without changing the stored payment.
     */
    private fun initView() {
        initRecycleView()
        initButtonFinishOrder()
        initEditPrice()
        initButtonMoney()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Four columns, so the eight brands below are laid out as two rows of four.
     */
    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            GridLayoutManager(this, 4)
        adapter = TypeCardAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.dataSource = (
            mutableListOf(
                EnumCard.MASTER,
                EnumCard.VISA,
                EnumCard.HIPERCARD,
                EnumCard.CIELO,
                EnumCard.AMERICAN_EXPRESS,
                EnumCard.VR,
                EnumCard.AELO,
                EnumCard.HIPER
            )
        )
    }

    /**
     * The first three listeners do the same thing: select cash, enable the change field, hide the
     * card grid and clear the brand. The fourth selects card; it keeps the earlier brand, so after
     * a cash choice the brand is empty until a card is tapped.
     */
    private fun initButtonMoney() {

        findViewById<LinearLayout>(R.id.view_pay_with_money_select).setOnClickListener {
            selectButton(findViewById(R.id.view_pay_with_money))
            notSelectButton(findViewById(R.id.view_pay_with_credit_card))
            // All four toggles make the same animatorY call on the finish button, with 300 and 0f.
            AnimationHelper.animatorY(findViewById(R.id.rlFinishOrder), 300, 0f)
            findViewById<EditText>(R.id.edit_price).isEnabled = true
            goneCreditCard()
            SendOrderRepository.getSendOrder().payment.method = "cash"
            SendOrderRepository.getSendOrder().payment.brand = ""

        }

        findViewById<LinearLayout>(R.id.view_pay_with_money).setOnClickListener {
            selectButton(findViewById(R.id.view_pay_with_money))
            notSelectButton(findViewById(R.id.view_pay_with_credit_card))
            AnimationHelper.animatorY(findViewById(R.id.rlFinishOrder), 300, 0f)
            findViewById<EditText>(R.id.edit_price).isEnabled = true
            goneCreditCard()
            SendOrderRepository.getSendOrder().payment.method = "cash"
            SendOrderRepository.getSendOrder().payment.brand = ""

        }

        findViewById<LinearLayout>(R.id.llview_pay_with_money_select).setOnClickListener {
            selectButton(findViewById(R.id.view_pay_with_money))
            notSelectButton(findViewById(R.id.view_pay_with_credit_card))
            AnimationHelper.animatorY(findViewById(R.id.rlFinishOrder), 300, 0f)
            findViewById<EditText>(R.id.edit_price).isEnabled = true
            goneCreditCard()
            SendOrderRepository.getSendOrder().payment.method = "cash"
            SendOrderRepository.getSendOrder().payment.brand = ""

        }

        findViewById<LinearLayout>(R.id.llview_pay_with_credit_card_select).setOnClickListener {
            selectButton(findViewById(R.id.view_pay_with_credit_card))
            notSelectButton(findViewById(R.id.view_pay_with_money))
            // The change field is disabled for card payments; the finish button also ignores its
            // text unless the method is cash.
            findViewById<EditText>(R.id.edit_price).isEnabled = false
            AnimationHelper.animatorY(findViewById(R.id.rlFinishOrder), 300, 0f)
            showCreditCard()
            SendOrderRepository.getSendOrder().payment.method = "creditCard"

        }
    }

    /**
     * Collapses the container to zero height and removes the grid from layout, so it takes no
     * space.
     */
    private fun goneCreditCard() {
        val params = findViewById<LinearLayout>(R.id.aaa).layoutParams
        params.height = 0
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT
        findViewById<LinearLayout>(R.id.aaa).layoutParams = params
        findViewById<LinearLayout>(R.id.aaa).visibility
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
    }

    /**
     * Gives the container its parent's height again and shows the grid.
     */
    private fun showCreditCard() {
        val params = findViewById<LinearLayout>(R.id.aaa).layoutParams
        params.height = LinearLayout.LayoutParams.MATCH_PARENT
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT
        findViewById<LinearLayout>(R.id.aaa).layoutParams = params

        findViewById<LinearLayout>(R.id.aaa).visibility
        findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE

    }


    /**
     * Starts disabled, so no change value can be typed until cash is chosen.
     */
    private fun initEditPrice() {
        findViewById<EditText>(R.id.edit_price).addTextChangedListener(
            MoneyTextWatcher(findViewById(R.id.edit_price))
        )

        findViewById<EditText>(R.id.edit_price).isEnabled = false
    }

    private fun initButtonFinishOrder() {
        findViewById<RelativeLayout>(R.id.rlFinishOrder).setOnClickListener {
            // changeFor is set before validation. If unmaskCurrency throws on text it cannot
            // parse, changeFor falls back to 0f rather than stopping the click.
            try {

                // The field holds MoneyTextWatcher's mask, so "R$ 12,50" is stored as 12.5f and an
                // empty field as 0f. Only cash takes it; a card payment has no change (0f).
                SendOrderRepository.getSendOrder().payment.changeFor =
                    if (SendOrderRepository.getSendOrder().payment.method.equals("cash", ignoreCase = true))
                        FormatHelper.unmaskCurrency(findViewById<EditText>(R.id.edit_price).text.toString())
                    else 0f
            } catch (e: Throwable) {
                SendOrderRepository.getSendOrder().payment.changeFor = 0f
            }



            // Checks in order: a method must be set; for creditCard a brand must also be set. Cash
            // submits at once, and any other method value does nothing.
            if (SendOrderRepository.getSendOrder().payment.method.isNullOrEmpty())
                showMessageDialog("Informar método de pagamento!")
            else if (SendOrderRepository.getSendOrder().payment.method.equals(
                    "creditCard",
                    ignoreCase = true
                )
            ) {
                if (SendOrderRepository.getSendOrder().payment.brand.isEmpty()) {
                    showMessageDialog("Informar o(s) campo(s) obrigatório(s): bandeira!")
                } else {
                    viewModel.insertOrder()
                }
            } else if (SendOrderRepository.getSendOrder().payment.method.equals(
                    "cash",
                    ignoreCase = true
                )
            ) {
                viewModel.insertOrder()
            }

        }
    }

    /**
     * A selected toggle gets 4-pixel margins on every side. The cast needs the layout's parent to
     * be a LinearLayout.
     */
    private fun selectButton(layout: LinearLayout) {
        val params: LinearLayout.LayoutParams =
            layout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(4, 4, 4, 4)
        layout.layoutParams = params

    }

    /**
     * An unselected toggle keeps only the 4-pixel bottom margin, so going from selected to
     * unselected changes the left, top and right margins from 4 to 0.
     */
    private fun notSelectButton(layout: LinearLayout) {
        val params: LinearLayout.LayoutParams =
            layout.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, 4)
        layout.layoutParams = params
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    private fun toggleProgressBar(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressbar).visibility = if (show) View.VISIBLE else View.GONE
    }

}
