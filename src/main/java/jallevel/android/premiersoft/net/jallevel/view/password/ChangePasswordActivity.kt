/*
 * Lets the user change their password: two text fields feed the view model, and the screen reacts
 * to the ChangePasswordState values it emits. The view model is built through
 * BundleAwareViewModelFactory with this activity's intent extras and then observed from onCreate.
 * The toolbar, back icon and buttons are wired only once the Init state arrives. Validation
 * results come back as states that put an error on the matching field, show a toast, or open
 * ForgotMyPasswordActivity.
 */
package jallevel.android.premiersoft.net.jallevel.view.password

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.view.forgot_my_password.ForgotMyPasswordActivity
import jallevel.android.premiersoft.net.jallevel.view.states.ChangePasswordState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.ChangePasswordViewModel

import kotlinx.android.synthetic.main.act_change_password.*

class ChangePasswordActivity : AppCompatActivity(), LifecycleOwner {

    private lateinit var viewModel: ChangePasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_change_password)
        initViewModel()
    }

    private fun initView(){
        initToolbar()
        initInsideMenu()
        initButton()
    }

    private fun initButton() {
        // Sends the raw text of both fields. Checking for empty input is left to the view model,
        // which answers with the OldPasswordIsNullOrEmpty or NewPasswordIsNullOrEmpty state.
        bt_change_paswword.setOnClickListener {
            viewModel.validatePassword(et_current_password.text.toString(), et_new_password.text.toString())
        }
        // Goes through the view model instead of starting the activity here. Navigation happens
        // only when it emits ForgotPassword.
        bt_forgot_password.setOnClickListener {
            viewModel.forgotPassword()
        }


    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener({
            finish()
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        })
    }

    private fun initToolbar(){
        initStatusBarColorManager()
        tv_toolbar_title.text = resources.getString(R.string.change_password)

    }

    private fun initViewModel() {
        // Extras are null when the activity was started without any, and they are handed to the
        // factory as they are.
        val bundle = this.intent.extras
        // The factory receives the launch bundle plus the standard AndroidViewModelFactory for
        // this application, so the view model can be created with the bundle's contents.
        val factory = BundleAwareViewModelFactory(bundle, ViewModelProvider.AndroidViewModelFactory.getInstance(this.application))
        viewModel = ViewModelProviders.of(this,factory).get(ChangePasswordViewModel::class.java)
        lifecycle.addObserver(viewModel)
        // changeScreenState takes a non-null state, which is why each emitted value is asserted
        // with !!.
        viewModel.screenState.observe(this, androidx.lifecycle.Observer { state ->
            changeScreenState(state!!)
        })
    }
    // Each known state calls one routine; any other state shows a short not_found toast.
    private fun changeScreenState(newState: ChangePasswordState) {
        when {
            newState ==  ChangePasswordState.Init -> onInitScreen()
            newState == ChangePasswordState.SucessPassword -> onShowSucessPassword()
            newState ==  ChangePasswordState.NewPasswordIsNullOrEmpty -> onShowNewPasswordIsNullOrEmpty()
            newState == ChangePasswordState.OldPasswordIsNullOrEmpty -> onShowOldPasswordIsNullOrEmpty()
            newState == ChangePasswordState.ForgotPassword -> onShowForgotPassword()
            newState ==  ChangePasswordState.Error -> onShowError()
            else -> Toast.makeText(this,baseContext!!.resources.getString(R.string.not_found),Toast.LENGTH_SHORT).show()
        }
    }

    private fun onShowForgotPassword() {
        startActivity(Intent(this,ForgotMyPasswordActivity::class.java))
    }

    private fun onShowNewPasswordIsNullOrEmpty() {
        // Sets the field's error text, which the EditText shows as an inline error marker on that
        // field.
        et_new_password.error = resources.getString(R.string.requere_field)
    }
    private fun onShowOldPasswordIsNullOrEmpty() {
        et_current_password.error = resources.getString(R.string.requere_field)
    }



    private fun onShowSucessPassword() {
        Toast.makeText(this,resources.getString(R.string.password_changed_successfully),Toast.LENGTH_SHORT).show()
    }
    // Hides the list, shows the empty view and toasts the message from throwableError. A message
    // of timeout reads "[ timeout Error", and a missing message is printed as null.
    private fun onShowError() {
        toggleViewList(false)
        toggleViewEmptyResult(true)
        Toast.makeText(this,"[ "+viewModel.throwableError.value?.message+" Error",Toast.LENGTH_SHORT).show()
    }
    private fun toggleViewEmptyResult(show: Boolean) {
        ept_view.visibility = if (show) View.VISIBLE else View.GONE
    }
    private fun toggleViewList(show: Boolean) {
        recycler_view.visibility = if (show) View.VISIBLE else View.GONE
    }

    // Buttons get their listeners only here, so clicks cannot reach the view model before its
    // states are being observed.
    private fun onInitScreen() {
        initView()
    }
    // Sets a white status bar in light mode, so its icons are drawn dark against it.
    private fun  initStatusBarColorManager() {
        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.WHITE, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }

}
