/*
 * Drives an email-entry login screen from a view model's screenState stream. Each LoginEmailState
 * is mapped to a change in the views, and user input flows back to the view model through the text
 * watcher, the delete key and the forward button. Listeners and the prefilled text are attached
 * only when Init arrives, so nothing is wired until that state is posted. Loading hides the form
 * and button. Success and error restore them, then either open LoginEmailCodeActivity with the
 * view model's email or show a dialog with its stored error.
 */
package jallevel.android.premiersoft.net.jallevel.view.profile

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.states.LoginEmailState
import jallevel.android.premiersoft.net.jallevel.viewmodel.LoginEmailViewModel

import kotlinx.android.synthetic.main.activity_login_email.*

class LoginEmailActivity : AppCompatActivity() {

    // Assigned in initViewModel, which onCreate runs before any state handler or listener can read
    // it.
    private lateinit var viewModel: LoginEmailViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_email)
        initViewModel()
        // Made again (e.g. on rotation), the screen keeps its view model, whose last state would
        // leave the new views without their listeners: Init sets them up again.
        if (savedInstanceState != null) viewModel.screenState.value = LoginEmailState.Init
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(LoginEmailViewModel::class.java)
        // Registers the view model as a lifecycle observer so that it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        // observe delivers states only while this activity is at least started. The `!!` means a
        // null value posted to screenState throws here.
        viewModel.screenState.observe(this, Observer { changeScreenState(it!!) })
    }

    private fun changeScreenState(newState: LoginEmailState) {
        // The else branch shows a generic dialog for any state not listed, rather than ignoring
        // it.
        when(newState) {
            LoginEmailState.Init -> onInitScreen()
            LoginEmailState.Load -> onLoad()
            LoginEmailState.SendEmailSucess -> onEmailSucess()
            LoginEmailState.EnableButtonEmail -> onEnableButtonEmail()
            LoginEmailState.DisableButtonEmail -> onDisableButtonEmail()
            LoginEmailState.Error -> onShowError()
            else -> showMessageDialog(resources.getString(R.string.something_unexpected_happened))
        }
    }

    private fun onDisableButtonEmail() {
        ViewHelper.disableButton(this.custom_button_load)

    }

    private fun onEnableButtonEmail() {
        ViewHelper.enableButton(this.custom_button_load)

    }

    private fun onShowError() {
        this.llInsertEmail.visibility = View.VISIBLE
        this.llLoading.visibility = View.GONE
        this.custom_button_load.visibility = View.VISIBLE
        // Puts back the form that onLoad hid before showing the message from the view model's
        // throwableError.
        showMessageDialog(viewModel.throwableError.value?.message.toString())
    }

    private fun onEmailSucess() {
        this.llInsertEmail.visibility = View.VISIBLE
        this.llLoading.visibility = View.GONE
        this.custom_button_load.visibility = View.VISIBLE
        // The form is restored before navigating, so returning from the code screen shows the
        // input rather than the loader.
        LoginEmailCodeActivity.start(this, viewModel.email)
    }

    private fun onLoad() {
        this.llLoading.visibility = View.VISIBLE
        this.llInsertEmail.visibility = View.GONE
        this.custom_button_load.visibility = View.GONE
    }

    private fun onInitScreen() {
        initView()
    }

    private fun initView() {
        initToolbar()
        initButton()
        initEditText()
    }

    private fun initToolbar() {
        StatusBarColorManager(this)
            .setStatusBarColor(Color.TRANSPARENT, true, false)
            this.toolbar_title.text = getString(R.string.enter_go_eat)
            this.tvBack.setOnClickListener { finish() }
        }

    private fun initEditText() {
        val email = viewModel.email
        // The field is filled before the watcher is added, so this setText does not call
        // onTextChangedEmail.
        this.edit_email.setText(email)
        this.edit_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(charEmail: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onTextChangedEmail(charEmail)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    // Re-validates the email when the delete key is released
    override fun onKeyUp(keyCode: Int, msg: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            viewModel.onTextChangedEmail(this.edit_email.text.toString())
        }
        // The activity's own handling runs too, so the back key still closes the screen.
        return super.onKeyUp(keyCode, msg)
    }
    private fun initButton() {
        this.custom_button_load.text = getString(R.string.go_forward)
        this.progressbar.visibility = View.GONE
        // The button starts disabled, and only an EnableButtonEmail state turns it on again.
        ViewHelper.disableButton(this.custom_button_load)

        this.custom_button_load.setOnClickListener {
            // Sends the field's current text, not the view model's stored email.
            viewModel.onClickGoForward(
                this.edit_email.text.toString()
            )
        }
    }

}
