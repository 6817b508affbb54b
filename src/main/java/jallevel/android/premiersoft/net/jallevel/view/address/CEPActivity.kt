/*
 * Lets the user type a CEP, asks CEPViewModel for the matching address and drives the screen from
 * the CEPState values posted on the view model's screenState. onCreate builds the view model first
 * and then the views. The button's click hands the typed text to the view model. Each state that
 * comes back sets the button, the progress bar and dialogs. WithResult opens
 * InsertOrUpdateAddressActivity with the address found, and Init rebuilds the views.
 */
package jallevel.android.premiersoft.net.jallevel.view.address

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.states.CEPState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.CEPViewModel

import kotlinx.android.synthetic.main.act_cep.*

import org.jetbrains.anko.textColor

class CEPActivity : AppCompatActivity(), LifecycleOwner {

    /**
     * Assigned in initViewModel during onCreate; the click listener reads it only when a tap
     * happens.
     */
    private lateinit var viewModel: CEPViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_cep)
        initViewModel()
        initView()
    }

    private fun initView() {
        initToolbar()
        initInsideMenu()
        initButton()
    }
    private fun initToolbar() {
        findViewById<ImageView>(R.id.image_side_menu).setImageResource(R.drawable.ic_arrow_big_left_1)
        findViewById<TextView>(R.id.tv_toolbar_title).textColor = ContextCompat.getColor(this, R.color.white)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.search_for_zip)
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    private fun initButton() {

        custom_button_load.text = getString(R.string.go_forward)
        disableProgressBar()

        // The raw text goes to the view model unchecked; this activity only reacts to whatever
        // state the view model posts afterwards.
        custom_button_load.setOnClickListener { viewModel.getAddressByCEP(etCEP.text.toString()) }
    }

    private fun disableProgressBar() {
        progressbar.visibility = View.GONE
    }

    private fun initInsideMenu() {
        image_side_menu.setOnClickListener {
            finish()
            // Called right after finish so the closing uses the left-slide animation pair.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    private fun initViewModel() {
        // These extras are null when the activity was opened through start, which adds none.
        val arguments = this.intent.extras
        val defaultFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)

        val factory = BundleAwareViewModelFactory(arguments, defaultFactory)

        // ViewModelProviders returns the same instance across configuration changes, so a lookup
        // in progress survives a rotation.
        viewModel = ViewModelProviders.of(this, factory)[CEPViewModel::class.java]

        // Registered as a lifecycle observer so the view model receives this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel)

        // Tied to this activity's lifecycle, so states are delivered only while it is started, and
        // the observer is removed on destroy.
        viewModel.screenState.observe(this, Observer<CEPState> {
            changeScreenState(it)
        })
    }

    private fun changeScreenState(newState: CEPState?) {
        // A null state, or any CEPState not listed, falls to the else branch and shows the
        // not_found toast.
        when (newState) {
            CEPState.Init -> onInitScreen()
            CEPState.Load -> onLoad()
            CEPState.WithResult -> onWithResult()
            CEPState.FieldEmpty -> onShowFieldRequired()
            CEPState.Error -> onShowError()
            else -> Toast.makeText(this, this.resources.getString(R.string.not_found), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onShowResult() {
        viewModel.address?.let { InsertOrUpdateAddressActivity.start(this, it, true) }
    }

    private fun onShowError() {
        ViewHelper.enableButton(custom_button_load)
        disableProgressBar()
        // If throwableError holds no throwable or no message, Kotlin's toString on null makes the
        // dialog show the text "null".
        showMessageDialog(viewModel.throwableError.value?.message.toString())
    }

    private fun onShowFieldRequired() {
        showMessageDialog("Por favor informe o seu CEP.")
    }

    private fun onInitScreen() {
        // Re-running initView resets the button text, hides the progress bar and installs the
        // listeners again.
        initView()
    }

    private fun onLoad() {
        // The button stays disabled until Error or WithResult enables it again, which blocks
        // repeated taps during a lookup.
        ViewHelper.disableButton(custom_button_load)
        enableProgressBar()
    }

    private fun enableProgressBar() {
        progressbar.visibility = View.VISIBLE
    }

    private fun onWithResult() {
        ViewHelper.enableButton(custom_button_load)
        toggleProgressBar(false)
        // If address is null, nothing opens, though the button and progress bar are still reset.
        viewModel.address?.let { InsertOrUpdateAddressActivity.start(this, it, true) }
    }


    private fun toggleProgressBar(show: Boolean) {
        progressbar.visibility = if (show) View.VISIBLE else View.GONE
    }



    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CEPActivity::class.java)
            context.startActivity(intent)
        }
    }
    /**
     * Makes the status bar transparent and puts it in light-status-bar mode.
     */
    private fun initStatusBarColorManager() {
        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.TRANSPARENT, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }
}
