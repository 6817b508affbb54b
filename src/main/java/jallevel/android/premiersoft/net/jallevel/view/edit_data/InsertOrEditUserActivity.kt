/*
 * Screen for entering or editing a user's name, last name, CPF, email and phone, driven by a view
 * model that posts EditUserState values. Callers open it through start, which puts a UserToken and
 * optionally an insert flag into the intent extras. initViewModel hands those extras to the view
 * model factory. User actions go to the view model (goForward with the typed fields,
 * onClickTerms). Each posted state arrives in changeScreenState, which picks a handler that fills
 * fields, toggles the progress bar and button, or shows a dialog, and the success dialogs lead on
 * to HomeActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.edit_data

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.Mask
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.addIsInsert
import jallevel.android.premiersoft.net.jallevel.util.addUserToken
import jallevel.android.premiersoft.net.jallevel.util.formatToCpf
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.states.EditUserState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrEditUserViewModel

import kotlinx.android.synthetic.main.act_edit_or_insert_user.*

class InsertOrEditUserActivity : AppCompatActivity(), LifecycleOwner {

    // Assigned in initViewModel, which onCreate runs before initView, so the click handlers and
    // state handlers that read it find it set.
    private lateinit var viewModel: InsertOrEditUserViewModel

    companion object {
        /**
         * Puts both the token and an explicit insert flag into the extras.
         */
        fun start(context: Context, userToken: UserToken, isInsert: Boolean) {
            val intent = Intent(context, InsertOrEditUserActivity::class.java).apply {
                addUserToken(userToken)
                addIsInsert(isInsert)
            }
            context.startActivity(intent)
        }

        /**
         * Like the overload above but without the insert flag, so the extras carry only the token.
         */
        fun start(context: Context, userToken: UserToken) {
            val intent = Intent(context, InsertOrEditUserActivity::class.java).apply {
                addUserToken(userToken)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initViewModel and initView, because the synthetic view references they
        // use resolve against this layout.
        setContentView(R.layout.act_edit_or_insert_user)

        initViewModel()
        initView()
    }

    // Also run again by onInitScreen whenever the view model posts Init, so each step must
    // tolerate repeating: click listeners are replaced, and initMasks swaps its watchers.
    private fun initView() {
        initToolbar()
        initInsideMenu()
        initButton()
        initMasks()
    }

    // The masks set last, so that running initMasks again replaces them instead of stacking more.
    private var textWatcherCPF: TextWatcher? = null
    private var maskForPhone: TextWatcher? = null

    private fun initMasks() {
        etCpf.removeTextChangedListener(textWatcherCPF)
        etPhone.removeTextChangedListener(maskForPhone)
        textWatcherCPF = FormatHelper.getCPFTextWatcher(etCpf)
        maskForPhone = Mask.insertForPhone(etPhone)

        etCpf.addTextChangedListener(textWatcherCPF)
        etPhone.addTextChangedListener(maskForPhone)
    }

    private fun initToolbar() {
        StatusBarColorManager(this).setStatusBarColor(Color.TRANSPARENT, true, false)

        toolbar_title.text = ""

        // initInsideMenu runs right after and sets tvBack again, so this listener is replaced and
        // only the later one takes effect.
        tvBack.setOnClickListener {
            finish()
        }
    }

    private fun initButton() {
        custom_button_load.text = getString(R.string.go_forward)

        disableProgressBar()

        // Sends the four fields as typed, including whatever the mask watchers inserted. etEmail
        // is not read here, and checking the values and choosing the next state is left to
        // goForward.
        custom_button_load.setOnClickListener {
            val firstName = etFullName.text.toString()
            val lastName = etLastName.text.toString()
            val cpf = etCpf.text.toString()
            val telephone = etPhone.text.toString()

            viewModel.goForward(firstName = firstName, lastName = lastName, cpf = cpf, number = telephone)
        }

        // The check mark follows viewModel.acepptTerms as read after onClickTerms returns.
        // INVISIBLE keeps its space in the layout.
        fmTerms.setOnClickListener {

            viewModel.onClickTerms()

            imgCheck.visibility = if (viewModel.acepptTerms) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun disableProgressBar() {
        progressbar.visibility = View.GONE
    }

    private fun initInsideMenu() {
        StatusBarColorManager(this).setStatusBarColor(Color.TRANSPARENT, true, false)

        // Replaces the initToolbar listener. overridePendingTransition after finish applies the
        // slide animation as the screen closes.
        tvBack.setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    private fun initViewModel() {
        // Can be null if the activity was started without extras; it is passed on unchanged.
        val bundle = intent.extras

        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application)

        val bundleAwareViewModelFactory = BundleAwareViewModelFactory(bundle, viewModelFactory)

        // Scoped to this activity, so ViewModelProviders returns the same instance across
        // configuration changes, and its state survives rotation.
        viewModel =
                ViewModelProviders.of(this, bundleAwareViewModelFactory).get(InsertOrEditUserViewModel::class.java)

        // Lets the view model receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        // LiveData delivers states only while the activity is at least started, and drops the
        // observer on destroy. After a re-subscription such as a rotation, the latest state is
        // delivered again.
        viewModel.screenState.observe(this, Observer { newState ->
            changeScreenState(newState)
        })
    }

    // Each known state maps to one handler. Any other value falls to the else branch, which shows
    // the not_found toast.
    private fun changeScreenState(newState: EditUserState) {
        when (newState) {
            EditUserState.Init -> onInitScreen()
            EditUserState.Load -> onLoad()
            EditUserState.Insert -> onInsert()
            EditUserState.InsertSucess -> onInsertSuccess()
            EditUserState.Edit -> onEdit()
            EditUserState.WithResult -> onWithResult()
            EditUserState.UpdateSucess -> onUpdateSuccess()
            EditUserState.FieldEmpty -> onShowFieldRequired()
            EditUserState.Error -> onShowError()
            EditUserState.NotAcceptTerms -> onNoAcceptTerms()
            else -> {
                Toast.makeText(this, resources.getString(R.string.not_found), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onNoAcceptTerms() {
        this.showMessageDialog(getString(R.string.need_accept_terms))
    }

    // The progress bar stays visible and the button stays disabled until the user taps OK.
    // HomeActivity is then started from the dialog's context, and this activity is not finished
    // here.
    private fun onInsertSuccess() {
        this.showMessageDialog(msg = viewModel.message.displayMessage, listener = object : CallbackOk {
            override fun onClick(customDialog: AlertDialog) {
                customDialog.dismiss()
                disableProgressBar()
                HomeActivity.start(customDialog.context)
            }
        })
    }

    // Fills the fields from the token's user without formatting the CPF. These setText calls run
    // through the watchers installed by initView.
    private fun onInsert() {
        val user = viewModel.userToken?.user

        etEmail.setText(user?.email)
        etFullName.setText(user?.firstName)
        etLastName.setText(user?.lastName)
        etCpf.setText(user?.cpf)
        // Phone is only shown when the area code is known
        etPhone.setText(user?.let { u -> u.ddd?.let { ddd -> ddd + u.number } })
    }

    // Unlike onInsert, hides the terms section, shows the email view and formats the CPF with
    // formatToCpf. A null user or CPF leaves that field empty.
    private fun onEdit() {

        llTerms.visibility = View.GONE
        view_email.visibility = View.VISIBLE

        val user = viewModel.userToken?.user

        etEmail.setText(user?.email)
        etFullName.setText(user?.firstName)
        etLastName.setText(user?.lastName)

        etCpf.setText(
                user?.let {
                    it.cpf?.let { cpf ->
                        cpf.formatToCpf()
                    }
                }
        )

        etPhone.setText(user?.let { u -> u.ddd?.let { ddd -> ddd + u.number } })

        // Reinstalls the CPF and phone watchers once the fields hold the loaded values.
        initMasks()
    }

    // Same flow as onInsertSuccess: dismiss, hide the progress bar, then go to HomeActivity.
    private fun onUpdateSuccess() {
        this.showMessageDialog(msg = viewModel.message.displayMessage, listener = object : CallbackOk {
            override fun onClick(customDialog: AlertDialog) {
                customDialog.dismiss()
                disableProgressBar()
                HomeActivity.start(customDialog.context)
            }
        })
    }

    // Reverses onLoad by re-enabling the button and hiding the progress bar, then shows the
    // message held in throwableError.
    private fun onShowError() {
        ViewHelper.enableButton(custom_button_load)

        disableProgressBar()

        showMessageDialog(viewModel.throwableError.value?.message.toString())
    }

    private fun onShowFieldRequired() {
        // Without a user token nothing is shown. The fields are checked in order, and only the
        // first missing one is reported; with the other three filled, the phone is the invalid one.
        val user = viewModel.userToken?.user ?: return

        // Reads the fields of the token's user, not the EditTexts. Each branch shows one dialog
        // and returns.
        when {
            user.firstName.isNullOrEmpty() -> {
                this.showMessageDialog("Por favor informe o seu nome.")
                return
            }
            user.lastName.isNullOrEmpty() -> {
                this.showMessageDialog("Por favor informe o seu sobrenome.")
                return
            }
            user.cpf.isNullOrEmpty() -> {
                this.showMessageDialog("Por favor informe o seu cpf.")
                return
            }
            else -> {
                this.showMessageDialog("Por favor informe o seu telefone.")
                return
            }
        }
    }

    // Init rebuilds the whole view setup through initView.
    private fun onInitScreen() {
        initView()
    }

    // Disables the button and shows the progress bar; onShowError turns both back.
    private fun onLoad() {
        ViewHelper.disableButton(custom_button_load)

        enableProgressBar()
    }

    private fun enableProgressBar() {
        progressbar.visibility = View.VISIBLE
    }

    private fun onWithResult() {
        updateValues()
    }

    // Sets a transparent status bar, then asks the same manager for light status-bar mode.
    private fun initStatusBarColorManager() {
        val mStatusBarColorManager = StatusBarColorManager(this)

        mStatusBarColorManager.setStatusBarColor(Color.TRANSPARENT, false, false)

        mStatusBarColorManager.setLightStatusBar(true)
    }

    private fun updateValues() {
    }
}
