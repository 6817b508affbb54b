/*
 * Runs the screen where the user enters a six-box login code after an email step, and drives its
 * views from states that the view model posts to `screenState`. The view model is built from the
 * launching intent's extras and also observes the activity lifecycle. Each box caches its text in
 * a `codeNN` field and sends all six values to the view model on every edit. The view model
 * decides what comes next and posts a state: advance button on or off, loading, error, new user or
 * authenticated. `changeScreenState` turns that state into view changes or navigation.
 */
package jallevel.android.premiersoft.net.jallevel.view.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.github.chenglei1986.statusbar.StatusBarColorManager
import com.google.android.material.textfield.TextInputEditText
import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.addEmail
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.states.LoginEmailCodeState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.LoginEmailCodeViewModel

class LoginEmailCodeActivity : AppCompatActivity() {

    companion object {
        /**
         * Launches this screen with the email put into the intent by `addEmail`; `initViewModel`
         * later hands those same extras to the view model factory.
         */
        fun start(context: Context, email:String){
            val intent = Intent(context, LoginEmailCodeActivity::class.java)
            intent.addEmail(email)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in `initViewModel`, which `onCreate` calls before anything else reads it.
     */
    private lateinit var viewModel: LoginEmailCodeViewModel
    /**
     * The six `codeNN` fields hold the last text read from boxes 1 to 6 and start empty. Every
     * box's watcher sends all six together, so the view model always gets the whole code,
     * including boxes that are still blank.
     */
    private var code01 : String = ""
    private var code02 : String = ""
    private var code03 : String = ""
    private var code04 : String = ""
    private var code05 : String = ""
    private var code06 : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_code)
        initViewModel()
        // Made again (e.g. on rotation), the screen keeps its view model, whose last state would
        // leave the new boxes and button without their listeners (or open the user form again):
        // Init sets them up again, and the boxes' restored text refills the cached fields.
        if (savedInstanceState != null) viewModel.screenState.value = LoginEmailCodeState.Init
    }

    private fun initViewModel() {
        // `BundleAwareViewModelFactory` receives the extras from `start`, which may be null if the
        // screen was opened some other way.
        intent.extras.let {
            viewModel = ViewModelProviders.of(this, BundleAwareViewModelFactory(it, ViewModelProvider.AndroidViewModelFactory.getInstance(application))).get(LoginEmailCodeViewModel::class.java)
            // The view model is registered as a lifecycle observer, so it receives this activity's
            // lifecycle events as well as the calls made from here.
            lifecycle.addObserver(viewModel)
            viewModel.screenState.observe(this, object : Observer<LoginEmailCodeState>{
                override fun onChanged(newState: LoginEmailCodeState?) {
                    // The `!!` means any null posted to `screenState` throws instead of being
                    // ignored.
                    changeScreenState(newState!!)
                }
            })
        }
    }

    /**
     * Every screen change passes through here. The states that are not listed fall to the else
     * branch, which only shows the not-found message.
     */
    private fun changeScreenState(newState: LoginEmailCodeState) {
        when(newState){
            LoginEmailCodeState.Init ->{
                onInitScreen()
            }
            LoginEmailCodeState.Load ->{
                onLoad()
            }
            LoginEmailCodeState.SendEmailSucess ->{
                onEmailSucess()
            }
            LoginEmailCodeState.EnableButtonAdvance ->{
                onEnableButtonAdvance()
            }
            LoginEmailCodeState.DisableButtonEmail ->{
                onDisableButtonEmail()
            }
            LoginEmailCodeState.NewUser ->{
                onNewUser()
            }
            LoginEmailCodeState.UserAuthenticated ->{
                onUserAuthenticated()
            }
            LoginEmailCodeState.Error ->{
                onShowError()
            }
            else ->{
                // `baseContext!!` throws if the base context is null.
                showMessageDialog(baseContext!!.resources.getString(R.string.not_found))
            }
        }
    }

    /**
     * Finishing after opening home removes this screen from the back stack, so Back from home does
     * not return to the code entry.
     */
    private fun onUserAuthenticated() {
        disableProgressBar()
        HomeActivity.start(this)
        finish()
    }

    private fun disableProgressBar() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    /**
     * Unlike the authenticated case, this screen stays open and its button is re-enabled.
     * Returning from the user form leaves the code in place, ready to try again.
     */
    private fun onNewUser() {
        disableProgressBar()
        ViewHelper.enableButton(findViewById<Button>(R.id.custom_button_load))
        InsertOrEditUserActivity.start(this, viewModel.userToken, true)
    }

    private fun onEnableButtonAdvance() {
        ViewHelper.enableButton(findViewById<Button>(R.id.custom_button_load))
    }

    private fun onDisableButtonEmail() {
        ViewHelper.disableButton(findViewById<Button>(R.id.custom_button_load))
    }

    /**
     * Only the progress bar is hidden. The button stays as the preceding Load left it, disabled,
     * until another state enables it.
     */
    private fun onShowError() {
        disableProgressBar()
        // No dialog appears when there is no throwable or its message is null.
        viewModel.throwableError.value?.message?.let {
            showMessageDialog(
                it
            )
        }
    }

    private fun onShowEmptyResult() {

        TODO("not implemented")
    }

    /**
     * Disables the advance button while a request is in flight, so a second tap cannot send the
     * code twice.
     */
    private fun onLoad() {
        ViewHelper.disableButton(findViewById<Button>(R.id.custom_button_load))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    private fun onInitScreen() {
        initView()
    }

    /**
     * Init runs this whole setup, so each call attaches fresh listeners to the current views.
     */
    private fun initView() {
        initToolbar()
        initButton()
        initEditText()
        initTextView()
    }

    private fun initTextView() {
        // `setOnClickListener` keeps only the last listener, so setting Back here and again in
        // `initToolbar` leaves a single `finish` handler.
        findViewById<TextView>(R.id.tvBack).setOnClickListener{
            finish()
        }
    }

    private fun initToolbar() {
        StatusBarColorManager(this).setStatusBarColor(
            Color.TRANSPARENT, true, false
        )
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.enter_go_eat)
        findViewById<TextView>(R.id.tvBack).setOnClickListener{
            finish()
        }
    }

    /**
     * Boxes are set up in order 1 to 6. Each of the first five moves focus to the next box once it
     * holds text.
     */
    private fun initEditText() {
        initEditText01()
        initEditText02()
        initEditText03()
        initEditText04()
        initEditText05()
        initEditText06()
    }

    private fun initEditText06() {
        // The text is set before the watcher is added, so this fill does not run the watcher or
        // change `code06`.
        findViewById<TextInputEditText>(R.id.etCode6).setText(viewModel.code06)
        findViewById<TextInputEditText>(R.id.etCode6).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode06()
            }

            private fun afterTextChangedEtCode06() {

                // Box 6 has no next box, so it only records its text and reports the code.
                code06 = findViewById<TextInputEditText>(R.id.etCode6).text.toString()
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    private fun initEditText05() {
        findViewById<TextInputEditText>(R.id.etCode5).setText(viewModel.code05)
        findViewById<TextInputEditText>(R.id.etCode5).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode05()
            }

            private fun afterTextChangedEtCode05() {

                code05 = findViewById<TextInputEditText>(R.id.etCode5).text.toString()
                // Focus moves only when the box is non-empty. Clearing a box keeps focus there,
                // and nothing moves it back to an earlier box.
                if (code05.length > 0){
                    findViewById<TextInputEditText>(R.id.etCode6).requestFocus()
                }
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    private fun initEditText04() {
        findViewById<TextInputEditText>(R.id.etCode4).setText(viewModel.code04)
        findViewById<TextInputEditText>(R.id.etCode4).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode04()
            }

            private fun afterTextChangedEtCode04() {

                code04 = findViewById<TextInputEditText>(R.id.etCode4).text.toString()
                if (code04.length > 0){
                    findViewById<TextInputEditText>(R.id.etCode5).requestFocus()
                }
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    private fun initEditText03() {
        findViewById<TextInputEditText>(R.id.etCode3).setText(viewModel.code03)
        findViewById<TextInputEditText>(R.id.etCode3).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode03()
            }

            private fun afterTextChangedEtCode03() {

                code03 = findViewById<TextInputEditText>(R.id.etCode3).text.toString()
                if (code03.length > 0){
                    findViewById<TextInputEditText>(R.id.etCode4).requestFocus()
                }
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    private fun initEditText02() {
        findViewById<TextInputEditText>(R.id.etCode2).setText(viewModel.code02)
        findViewById<TextInputEditText>(R.id.etCode2).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode02()
            }

            private fun afterTextChangedEtCode02() {

                code02 = findViewById<TextInputEditText>(R.id.etCode2).text.toString()
                if (code02.length > 0){
                    findViewById<TextInputEditText>(R.id.etCode3).requestFocus()
                }
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    private fun initEditText01() {
        // Box 1 is filled from the view model before its watcher exists, the same pattern the
        // other five boxes use.
        findViewById<TextInputEditText>(R.id.etCode1).setText(viewModel.code01)
        findViewById<TextInputEditText>(R.id.etCode1).addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChangedEtCode01()
            }

            private fun afterTextChangedEtCode01() {

                code01 = findViewById<TextInputEditText>(R.id.etCode1).text.toString()
                // Example: typing 7 into an empty box 1 makes `code01` equal to "7" and focus
                // jumps to `etCode2`. With the other boxes blank, the view model gets "7", "", "",
                // "", "", "".
                if (code01.length > 0){
                findViewById<TextInputEditText>(R.id.etCode2).requestFocus()
                }
                // The view model is called after the focus move and also when the box was cleared,
                // so it sees deletions as well as entries.
                viewModel.afterTextChanged(code01, code02, code03, code04, code05, code06)
            }

        })
    }

    /**
     * Resets the advance button and progress bar to their idle look. The button starts disabled
     * and waits for an `EnableButtonAdvance` state from the view model.
     */
    private fun initButton() {
        findViewById<Button>(R.id.custom_button_load).text = getString(R.string.go_forward)
        disableProgressBar()
        ViewHelper.disableButton(findViewById<Button>(R.id.custom_button_load))
        findViewById<Button>(R.id.custom_button_load).setOnClickListener{
            // Tapping only hands control to the view model. The result comes back later as Load,
            // followed by Error, NewUser or UserAuthenticated through `screenState`.
            viewModel.onClickGoForward()
        }
    }

    private fun onEmailSucess(){
    }
}
