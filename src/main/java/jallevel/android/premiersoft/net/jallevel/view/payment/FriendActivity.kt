/*
 * Runs the screen where an order is split with friends: it shows the order total and the signed-in
 * user's email, and lists friend rows that come from FriendViewModel.listFriends. Row events and
 * keyboard-hide events go straight to the view model, which answers through screenState;
 * changeScreenState then turns each state into dialogs, enabled or disabled buttons, or a new list
 * adapter. Continue copies every friend's user id into the pending send order and adds their
 * emails to the stored history before opening ChoicePaymentFriendsActivity. Going back clears
 * those ids again. onCreate must build the view model before the views, because initView reads its
 * list and calls init().
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.HistoricEmail
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.HistoricFragment
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialogTitle
import jallevel.android.premiersoft.net.jallevel.view.adpters.FriendAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.FriendHolder
import jallevel.android.premiersoft.net.jallevel.view.states.FriendState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.FriendViewModel

class FriendActivity : AppCompatActivity(), LifecycleOwner, FriendHolder.ViewHolderListener,
    OnKeyboardVisibilityListener {

    /**
     * Set only once in initRecycleView; later refreshes build new adapters directly on the
     * RecyclerView and do not update this field.
     */
    private var adapter: FriendAdapter? = null

    private lateinit var viewModel: FriendViewModel

    /**
     * Returns -1 when the list is empty, because it uses lastIndex.
     */
    override fun getLastPositionFriend(): Int {
        return this.viewModel.listFriends.lastIndex
    }

    override fun afterTextChanged(text: String) {
        this.viewModel.afterTextChanged(text)
    }

    /**
     * Only keyboard hiding reaches the view model; a keyboard-shown event is dropped here.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        if (!visible)
            this.viewModel.onVisibilityChanged()
    }

    override fun onClickDelete(position: Int) {
        this.viewModel.onClickDelete(position)
    }

    override fun onNotFocusChange(email: String, position: Int) {
        this.viewModel.onNotFocusChange(email, position)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FriendActivity::class.java))
        }
    }

    /**
     * initViewModel has to run before initView, since initView reads viewModel and viewModel is
     * lateinit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_friends)
        initViewModel()
        initView()
        setKeyboardVisibilityListener(this)
        val sharedPreferences = getSharedPreferences("SHOW_MESSAGE_SPLIT", Context.MODE_PRIVATE)
        val userId = MainRepository.get().authentication.user?.id
        val userIdSaved = sharedPreferences.getString("SHOW_MESSAGE_SPLIT", null)
        // The intro dialog appears while nothing is stored under the SHOW_MESSAGE_SPLIT key;
        // pressing OK stores the current user id there, so later launches skip it.
        if (userIdSaved == null && !userIdSaved.equals("id")) {

            showMessageDialogTitle(
                getString(R.string.share_count_with_friends),
                getString(R.string.here_you_can_share),
                object : CallbackOk {
                    override fun onClick(customDialog: AlertDialog) {
                        val myEdit = sharedPreferences.edit()
                        myEdit.putString("SHOW_MESSAGE_SPLIT", userId)
                        myEdit.apply()
                    }
                }
            )
        }
    }


    /**
     * Watches every layout pass of the first content child and guesses from the visible window
     * height whether the soft keyboard is open. It reports only changes of that guess.
     */
    private fun setKeyboardVisibilityListener(onKeyboardVisibilityListener: OnKeyboardVisibilityListener) {
        val parentView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        parentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private var alreadyOpen = false
            private val defaultKeyboardHeightDP = 100
            // The threshold is 148 dp on Lollipop and later and 100 dp before that, converted to
            // pixels on each layout pass.
            private val EstimatedKeyboardDP =
                defaultKeyboardHeightDP + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 48 else 0
            private val rect = Rect()
            override fun onGlobalLayout() {
                // Example: at density 3.0, 148 dp gives 444 px; with a 2400 px root and a visible
                // frame 1500 px tall, the difference is 900, so the keyboard counts as shown.
                val estimatedKeyboardHeight = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    EstimatedKeyboardDP.toFloat(),
                    parentView.resources.displayMetrics
                ).toInt()
                parentView.getWindowVisibleDisplayFrame(rect)
                // The keyboard counts as shown when it hides at least the estimated keyboard height
                val heightDiff = parentView.rootView.height - (rect.bottom - rect.top)
                val isShown = heightDiff >= estimatedKeyboardHeight
                // Repeated layouts in the same state return early, so the listener fires once per
                // open or close.
                if (isShown == alreadyOpen) {
                    Log.i("Keyboard state", "Ignoring global layout change...")
                    return
                }
                alreadyOpen = isShown
                onKeyboardVisibilityListener.onVisibilityChanged(isShown)
            }
        })
    }

    private fun initViewModel() {
        val bundle = intent.extras
        // The factory receives the intent extras, which are null when the activity was opened
        // through start().
        viewModel = ViewModelProviders.of(
            this,
            BundleAwareViewModelFactory(
                bundle,
                ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            )
        ).get(
            FriendViewModel::class.java
        )
        // Registered as a lifecycle observer, so the view model can follow this activity's
        // lifecycle events.
        lifecycle.addObserver(this.viewModel)
        // The !! throws if screenState ever emits null.
        viewModel.screenState.observe(this, Observer { newState ->
            changeScreenState(newState!!)
        })
    }

    /**
     * Each state value maps to exactly one handler; a value matched by no branch changes nothing
     * on screen.
     */
    private fun changeScreenState(newState: FriendState) {

        if (newState == FriendState.Init) {
            onInitScreen()
        } else if (newState == FriendState.Load) {
            onLoad()
        } else if (newState == FriendState.WithResult) {
            onShowResult()
        } else if (newState == FriendState.LowerValue) {
            onShowLowerValue()
        } else if (newState == FriendState.EnableButtonContinue) {
            onEnableButtonContinue()
        } else if (newState == FriendState.AddMoreSucess) {
            onAddMoreSucess()
        } else if (newState == FriendState.AddFriendSucess) {
            onAddFriendSucess()
        } else if (newState == FriendState.DisableButtonContinue) {
            onDisableButtonContinue()
        } else if (newState == FriendState.DeleteSucess) {
            onDeleteSuccess()
        } else if (newState == FriendState.FriendAlreadyadded) {
            onFriendAlreadyadded()
        } else if (newState == FriendState.Error) {
            onShowError()
        }
    }


    private fun onShowLowerValue() {
        // Shown when the view model reports that one more person would push the per-person share
        // under the minimum in the message.
        showMessageDialog(
            "Não é possível adicionar um novo usuário divisor pois o valor mínimo por pessoa é R$10,00."
        )
    }

    private fun onFriendAlreadyadded() {
        // Continue is made unclickable as well as styled disabled, so a duplicate entry cannot
        // move the flow on.
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = false
        ViewHelper.disableView(findViewById(R.id.rlContinue))
        showMessageDialog("Esse usuário já foi adicionado!")

    }

    /**
     * After a friend is confirmed, both adding another and continuing are allowed again, and the
     * list is redrawn.
     */
    private fun onAddFriendSucess() {
        ViewHelper.enableView(findViewById(R.id.tv_add_more_items))
        ViewHelper.enableButton(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        onShowResult()
    }

    /**
     * A new, still empty row blocks continue and further adds until the view model reports the row
     * as valid.
     */
    private fun onAddMoreSucess() {
        ViewHelper.disableView(findViewById(R.id.rlContinue))
        ViewHelper.disableView(findViewById(R.id.tv_add_more_items))
        onShowResult()
    }

    private fun onDisableButtonContinue() {
        ViewHelper.disableView(findViewById(R.id.rlContinue))
    }

    private fun onEnableButtonContinue() {
        ViewHelper.enableButton(findViewById(R.id.rlContinue))
    }

    private fun onShowError() {
        // With no stored throwable the dialog shows the text "null", because toString is called on
        // a nullable value.
        val error = viewModel.throwableError.value
        showMessageDialog(
            error?.message.toString()
        )
    }

    /**
     * The list is rebuilt from the current data. Continue stays usable only while at least one
     * friend remains, so deleting the last row disables it.
     */
    private fun onDeleteSuccess() {
        val listFriend = viewModel.listFriends
        findViewById<RecyclerView>(R.id.recycler_view).adapter =
            FriendAdapter(
                listFriend,
                this@FriendActivity
            )
        ViewHelper.enableView(findViewById(R.id.tv_add_more_items))
        if (viewModel.listFriends.size > 0) {
            ViewHelper.enableView(findViewById(R.id.rlContinue))
            findViewById<RelativeLayout>(R.id.rlContinue).isClickable = true
        } else {
            ViewHelper.disableView(findViewById(R.id.rlContinue))
            findViewById<RelativeLayout>(R.id.rlContinue).isClickable = false
        }
    }


    /**
     * Each call builds a new FriendAdapter instead of notifying the existing one, so the whole
     * list rebinds.
     */
    private fun onShowResult() {
        val userToken = viewModel.userToken
        findViewById<EditText>(R.id.etUser).setText(userToken.user?.email)
        val listFriend = viewModel.listFriends

        findViewById<RecyclerView>(R.id.recycler_view).adapter =
            FriendAdapter(
                listFriend,
                this@FriendActivity
            )

    }

    private fun onLoad() {
        ViewHelper.disableView(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).isClickable = false
    }

    /**
     * The Init state calls this again, which sets the listeners, recycler and total label once
     * more and calls viewModel.init() again.
     */
    private fun initView() {
        initRecycleView()
        initAddMoreItems()
        initButtonContinue()
        findViewById<TextView>(R.id.tvTot).text =
            "Total do pedido: ${FormatHelper.formatPrice(SendOrderRepository.getOrderTotal())}"
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        viewModel.init()
    }

    /**
     * Continue starts disabled and is turned on only through the view-model states.
     */
    private fun initButtonContinue() {
        ViewHelper.disableView(findViewById(R.id.rlContinue))
        findViewById<RelativeLayout>(R.id.rlContinue).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {

                // Each click appends the ids again. A friend with no user id adds the string
                // "null", because toString is called on a nullable value.
                for (friend in viewModel.listFriends) {
                    SendOrderRepository.getSendOrder().friendsId.add(friend.user?.id.toString())
                }
                saveEmail()
                ChoicePaymentFriendsActivity.start(this@FriendActivity)

            }

        })
    }

    /**
     * Reuses the stored email history if one exists, otherwise starts a new one. Then it appends
     * every friend email that is not null and saves the result.
     */
    private fun saveEmail() {
        val historicEmail: HistoricEmail

        if (MainRepository.get().historicEmail != null) {
            historicEmail = MainRepository.get().historicEmail
        } else {
            historicEmail = HistoricEmail()
        }
        for (friend in viewModel.listFriends) {
            if (friend?.user?.email != null)
                historicEmail.email.add(friend?.user?.email!!)
        }
        MainRepository.get().saveHistoricEmail(historicEmail)
    }

    /**
     * Clears the friend ids collected for the send order before leaving, so a later visit starts
     * with no stale ids.
     */
    override fun onBackPressed() {

        SendOrderRepository.getSendOrder().friendsId.clear()
        super.onBackPressed()
    }

    /**
     * With no saved email history the tap adds a blank row at once. Otherwise a bottom sheet lets
     * the user type an email or pick one from the history.
     */
    private fun initAddMoreItems() {
        onDisableButtonContinue()
        findViewById<RelativeLayout>(R.id.tv_add_more_items).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if (MainRepository.get().historicEmail == null) {
                    viewModel.addMoreItems()
                } else {
                    openDialog()
                }

            }

        })
    }

    private fun initRecycleView() {
        val layoutManager = LinearLayoutManager(this@FriendActivity)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        adapter =
            FriendAdapter(
                viewModel.listFriends,
                this@FriendActivity
            )
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private fun onInitScreen() {
        initView()
    }


    /**
     * Both sheet options run their action and then dismiss the sheet. Closing it any other way
     * adds nothing.
     */
    private fun openDialog() {
        val sheetView = this.layoutInflater.inflate(R.layout.sheet_historic, null)
        val mBottomSheetDialog = BottomSheetDialog(this)
        mBottomSheetDialog.setContentView(sheetView)
        val tvDigit = sheetView.findViewById<TextView>(R.id.tvDigit)
        val tvHistoric = sheetView.findViewById<TextView>(R.id.tvHistoric)
        tvDigit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickDigit()
                mBottomSheetDialog.dismiss()
            }
        })

        tvHistoric.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickHistoric()
                mBottomSheetDialog.dismiss()
            }
        })

        mBottomSheetDialog.show()
    }

    /**
     * The email picked in HistoricFragment is passed to the view model as a new row; the fragment
     * is shown with an empty tag.
     */
    private fun onClickHistoric() {
        HistoricFragment(object : HistoricFragment.Callback {
            override fun onClick(email: String) {
                viewModel.addMoreItems(email)
            }

        }).show(supportFragmentManager, "")
    }

    /**
     * Adds a blank row for the user to type into.
     */
    private fun onClickDigit() {
        viewModel.addMoreItems()
    }
}
