/*
 * Offers email or Facebook login and moves between screens according to states published by
 * LoginChoiceViewModel. onCreate creates the Facebook CallbackManager and then observes the view
 * model's screenState, and every state change goes through changeScreenState. The Init state wires
 * the toolbar, the buttons and the Facebook login callback. A successful Facebook login runs a
 * Graph "me" request whose result is handed to validateFacebook, and the state that follows either
 * opens the home screen, opens user data entry, or shows an error dialog. onActivityResult must
 * forward results to the CallbackManager, or the registered callback never fires.
 */
package jallevel.android.premiersoft.net.jallevel.view.profile

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.github.chenglei1986.statusbar.StatusBarColorManager
import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.states.LoginChoiceState
import jallevel.android.premiersoft.net.jallevel.viewmodel.LoginChoiceViewModel
import kotlinx.android.synthetic.main.activity_login_choice.*

class LoginChoiceActivity : AppCompatActivity(), LifecycleOwner{

    // Assigned in initViewModel during onCreate; the state handlers and the Graph callback read it
    // later.
    private lateinit var viewModel: LoginChoiceViewModel

    companion object {
        /**
         * Launches this screen from any Context, with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginChoiceActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Shared by registerCallback and onActivityResult, so it has to exist before any Facebook
    // login result can come back.
    private var mCallbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the view model is observed, because the Init state handler registers the
        // callback against this instance.
        mCallbackManager = CallbackManager.Factory.create()

        setContentView(R.layout.activity_login_choice)
        initViewModel()
    }

    private fun initViewModel(){
        viewModel = ViewModelProviders.of(this).get(LoginChoiceViewModel::class.java)
        // The view model is a lifecycle observer, so it receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this,
            Observer<LoginChoiceState> {
                changeScreenState(it)
            }
        )
    }

    private fun changeScreenState(newState: LoginChoiceState?){
        // A null state, or any state not listed here, falls through to the not_found toast.
        when (newState){
            LoginChoiceState.Init -> {onInitScreen()}
            LoginChoiceState.FacebookAuthenticate -> {onFacebookAuthenticate()}
            LoginChoiceState.FirstLoginWithFacebook -> {onFirstLoginWithFacebook()}
            LoginChoiceState.Error -> {onShowError()}
            else -> {
                val text = baseContext!!.resources.getString(R.string.not_found)
                val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    private fun onFacebookAuthenticate(){
        HomeActivity.start(this)
        // finish removes this screen, so going back from home does not return to login.
        finish()
    }

    private fun onFirstLoginWithFacebook(){
        // Unlike the home path, this screen stays open under the data entry screen.
        InsertOrEditUserActivity.start(this, viewModel.userToken, true)
    }

    private fun onShowError(){
        val throwable = viewModel.throwableError.value
        // If there is no throwable or it has no message, toString on the nullable gives the text
        // "null".
        showMessageDialog(throwable?.message.toString())
    }

    private fun onInitScreen(){
        initToolbar()
        initButton()
        initCallbackManager()
    }

    // Read permissions are set on the button before the login callback is registered.
    private fun initCallbackManager(){
        requestPermissionDataFacebook()
        initRequestDataFacebook()
        initButtonLogoutFacebook()
    }

    private fun initButtonLogoutFacebook(){
        bt_with_facebook.setOnClickListener {
            // Both branches log out of Facebook; when a token exists, an asynchronous refresh is
            // also started first.
            if (AccessToken.getCurrentAccessToken() == null) {
                Log.i("LOGGED", "Logged out")
                LoginManager.getInstance().logOut();
            } else {
                AccessToken.refreshCurrentAccessTokenAsync();
                LoginManager.getInstance().logOut()
            }
        }
    }

    private fun requestPermissionDataFacebook(){
        bt_with_facebook.setReadPermissions(listOf("public_profile", "email"))
    }

    private fun initRequestDataFacebook(){
        // Results reach this callback only through mCallbackManager, which onActivityResult feeds.
        LoginManager.getInstance().registerCallback(mCallbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.i("SUCCESS", "SUCCESS")
                // The response argument is unused; the token and user id are read again from the
                // current access token and sent with the returned JSON object.
                val request: GraphRequest =
                    GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { `object`, response ->
                        val token = AccessToken.getCurrentAccessToken().token
                        val userId = AccessToken.getCurrentAccessToken().userId
                        viewModel.validateFacebook(token, userId, `object`)
                    }
                val parameters = Bundle()
                // Limits the Graph result to these four profile fields.
                parameters.putString("fields", "id,first_name,last_name,email")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                // Cancelling only logs, and the screen state stays as it is.
                Log.i("onCancel", "onCancel")
            }

            override fun onError(exception: FacebookException) {
                // The qualified this makes the dialog run on the activity rather than on the
                // anonymous callback object.
                this@LoginChoiceActivity.showMessageDialog(getString(R.string.facebook_login_error))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The safe call skips forwarding if the manager was never created.
        mCallbackManager?.onActivityResult(requestCode, resultCode, data)

    }

    private fun initButton(){
        initButtonEmail()
        initButtonFacebook()
    }



    private fun initButtonFacebook(){
        bt_facebook.setOnClickListener {
            // The visible button reuses bt_with_facebook's permissions and callback by simulating
            // a click on it.
            bt_with_facebook.performClick()
        }
    }

    private fun initButtonEmail(){
        bt_email.setOnClickListener{
            // The email login screen opens on top of this one, which stays open.
            startActivity(Intent(this, LoginEmailActivity::class.java))
        }
    }

    private fun initToolbar(){
        setToolbarTransparent()

        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setToolbarTransparent() {
        val colorManager = StatusBarColorManager(this)
        colorManager.setStatusBarColor(Color.TRANSPARENT, true, false)
    }
}
