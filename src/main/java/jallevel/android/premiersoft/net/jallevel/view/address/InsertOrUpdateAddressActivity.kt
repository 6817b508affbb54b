/*
 * Collects an address on a single form, creating a new one or editing an existing one, and hands
 * every decision to InsertOrUpdateAddressViewModel. The companion start() puts an AddressCep and
 * an insert flag into the launching intent, and initViewModel passes those extras into the view
 * model through BundleAwareViewModelFactory. Edits to the fields, and state or city values coming
 * back from the picker screens, go through goForward so the view model can re-evaluate the form.
 * The view model answers only by emitting InserOrEditAddressState values, and changeScreenState
 * turns each one into a UI change. The view model must exist before any listener fires, so
 * onCreate builds it before the views.
 */
package jallevel.android.premiersoft.net.jallevel.view.address

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager
import com.google.android.material.textfield.TextInputEditText

import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.AddressCep
import jallevel.android.premiersoft.net.jallevel.util.addAddressCep
import jallevel.android.premiersoft.net.jallevel.util.addIsInsert
import jallevel.android.premiersoft.net.jallevel.util.getCity
import jallevel.android.premiersoft.net.jallevel.util.getState
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.view.states.InserOrEditAddressState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrUpdateAddressViewModel


/**
 * Also registers the view model as a lifecycle observer of this activity, so it receives the same
 * lifecycle events as the screen.
 */
class InsertOrUpdateAddressActivity : AppCompatActivity(), LifecycleOwner {

    /**
     * Set once in initViewModel; every listener and state handler reads it, so none of them may
     * run before onCreate has called initViewModel.
     */
    private lateinit var viewModel: InsertOrUpdateAddressViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_insert_or_update_address)
        // Must come before initView because the text watchers added there call goForward, which
        // uses viewModel.
        initViewModel()
        initView()
    }

    private fun initView() {
        initToolbar()
        initInsideMenu()
        initButton()
    }

    /**
     * Both this method and initInsideMenu give image_side_menu a click listener;
     * setOnClickListener keeps only the last one, so the back arrow ends up using initInsideMenu's
     * version with the slide animation.
     */
    private fun initToolbar() {
        StatusBarColorManager(this).setStatusBarColor(
            Color.TRANSPARENT,
            true,
            false
        )

        // Overrides the status bar settings from the call just above; initInsideMenu then sets
        // them again, so the last call in initView decides the final appearance.
        initStatusBarColorManager()
        findViewById<ImageView>(R.id.image_side_menu).setImageResource(R.drawable.ic_arrow_big_left_1)
        findViewById<TextView>(R.id.tv_toolbar_title).text = getString(R.string.complements_address)
        findViewById<TextView>(R.id.tv_toolbar_title).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<View>(R.id.divider).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener {
            finish()
        }
    }

    private fun initButton() {
        findViewById<Button>(R.id.custom_button_load).text = getString(R.string.go_forward)
        // The progress bar starts hidden and is shown only by onLoad.
        disableProgressBar()
        findViewById<Button>(R.id.custom_button_load).setOnClickListener {

            // Values are read at click time, so they reflect whatever the user or the pickers last
            // put in the fields.
            val home = findViewById<TextInputEditText>(R.id.etHome).text.toString()
            val street = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
            val number = findViewById<TextInputEditText>(R.id.etNumber).text.toString()
            val etc = findViewById<TextInputEditText>(R.id.etAptoBlocoEtc).text.toString()
            // Reads etAddress a second time, so street and street1 always carry the same text into
            // the view model.
            val street1 = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
            val city = findViewById<TextInputEditText>(R.id.etCity).text.toString()
            val state = findViewById<TextInputEditText>(R.id.etState).text.toString()
            val reference = findViewById<TextInputEditText>(R.id.etReference).text.toString()

            viewModel.onClickInsertOrUpdate(
                home,
                street,
                number,
                etc,
                street1,
                city,
                state,
                reference
            )
        }

        // Each watched field calls goForward after every change, so the view model re-evaluates
        // the form on each keystroke; beforeTextChanged and onTextChanged are not needed.
        findViewById<TextInputEditText>(R.id.etHome).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                goForward()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        findViewById<TextInputEditText>(R.id.etNumber).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                goForward()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        findViewById<TextInputEditText>(R.id.etAptoBlocoEtc).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                goForward()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // etAddress and etReference get the same watcher in their own methods; etState and etCity
        // get none because they are filled by the pickers, and onActivityResult calls goForward
        // itself.
        initAddress()
        initStateCity()
        initReference()
    }

    private fun initAddress() {
        findViewById<TextInputEditText>(R.id.etAddress).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                goForward()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
    }

    private fun initReference() {
        findViewById<TextInputEditText>(R.id.etReference).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                goForward()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
    }

    private fun initStateCity() {
        // The state picker opens both on click and when the field gains focus, so it also opens
        // when the user moves focus in without tapping.
        findViewById<TextInputEditText>(R.id.etState).setOnClickListener {
            SelectStateAddressActivity.startForResult(this, REQUEST_CODE_STATE)
        }

        findViewById<TextInputEditText>(R.id.etState).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus)
                SelectStateAddressActivity.startForResult(
                    this@InsertOrUpdateAddressActivity,
                    REQUEST_CODE_STATE
                )
        }

        findViewById<TextInputEditText>(R.id.etCity).setOnClickListener {
            // The current state text is passed as the filter for the city list; if no state has
            // been picked yet, an empty string is passed.
            val uf = findViewById<TextInputEditText>(R.id.etState).text.toString()
            SelectCityAddressActivity.startForResult(this, REQUEST_CODE_CITY, uf)
        }

        findViewById<TextInputEditText>(R.id.etCity).setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                val uf = findViewById<TextInputEditText>(R.id.etState).text.toString()
                SelectCityAddressActivity.startForResult(
                    this@InsertOrUpdateAddressActivity,
                    REQUEST_CODE_CITY, uf
                )
            }
        }
    }

    /**
     * Only the request code and a non-null intent are checked, not resultCode; when a picker
     * returns no data, the field keeps its old value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_STATE && data != null) {
            data.extras?.let {
                val state = it.getState()
                // Setting the text does not trigger goForward because etState has no watcher, so
                // the next line calls it explicitly.
                findViewById<TextInputEditText>(R.id.etState).setText(state.uf)
                goForward()
            }

        }

        if (requestCode == REQUEST_CODE_CITY && data != null) {
            data.extras?.let {
                val city = it.getCity()
                findViewById<TextInputEditText>(R.id.etCity).setText(city.name)
                goForward()
            }
        }
    }

    /**
     * Reads the same eight values, in the same order, as the forward button's click handler; the
     * view model uses them to decide whether forward is allowed and reports back through
     * screenState.
     */
    private fun goForward() {
        val home = findViewById<TextInputEditText>(R.id.etHome).text.toString()
        val street = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
        val number = findViewById<TextInputEditText>(R.id.etNumber).text.toString()
        val toBlockEtc = findViewById<TextInputEditText>(R.id.etAptoBlocoEtc).text.toString()
        val street1 = findViewById<TextInputEditText>(R.id.etAddress).text.toString()
        val city = findViewById<TextInputEditText>(R.id.etCity).text.toString()
        val state = findViewById<TextInputEditText>(R.id.etState).text.toString()
        val reference = findViewById<TextInputEditText>(R.id.etReference).text.toString()

        viewModel.goForward(
            home,
            street,
            number,
            toBlockEtc,
            street1,
            city,
            state,
            reference
        )
    }

    private fun disableProgressBar() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
    }

    private fun initInsideMenu() {
        StatusBarColorManager(this).setStatusBarColor(
            Color.TRANSPARENT,
            true,
            false
        )
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }


    /**
     * Intent extras written by start() reach the view model through the factory, so the view model
     * can tell insert from edit and read the CEP data.
     */
    private fun initViewModel() {
        val bundle = intent.extras
        val factory =
            BundleAwareViewModelFactory(bundle, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
        viewModel =
            ViewModelProviders.of(this, factory).get(InsertOrUpdateAddressViewModel::class.java)
        lifecycle.addObserver(viewModel)
        // The observer is tied to this activity's lifecycle, so states are delivered only while
        // the screen is at least started.
        viewModel.screenState.observe(
            this,
            Observer<InserOrEditAddressState> { changeScreenState(it) }
        )
    }

    /**
     * Compares by equality with each known state; a null or any unlisted state falls to the else
     * branch and shows a not_found toast.
     */
    private fun changeScreenState(newState: InserOrEditAddressState?) {
        when {
            newState == InserOrEditAddressState.Init -> onInitScreen()
            newState == InserOrEditAddressState.Load -> onLoad()
            newState == InserOrEditAddressState.FieldEmpty -> onShowFieldRequired()
            newState == InserOrEditAddressState.UpdateSucess -> onUpdateSucess()
            newState == InserOrEditAddressState.InsertSucess -> onInsertSucess()
            newState == InserOrEditAddressState.Error -> onShowError()
            newState == InserOrEditAddressState.Insert -> onInsert()
            newState == InserOrEditAddressState.Edit -> onEdit()
            newState == InserOrEditAddressState.EnableForward -> onEnableForward()
            newState == InserOrEditAddressState.DisableEnableForward -> onDisableEnableForward()
            newState == InserOrEditAddressState.WithResult -> onWithResult()
            else -> Toast.makeText(this, resources.getString(R.string.not_found), Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun onDisableEnableForward() {
        ViewHelper.disableButton(findViewById<Button>(R.id.custom_button_load))
    }

    private fun onEnableForward() {
        ViewHelper.enableButton(findViewById<Button>(R.id.custom_button_load))
    }


    private fun onShowFieldRequired() {

    }




    private fun onNoAcceptTerms() {
        showMessageDialog(getString(R.string.need_accept_terms))
    }

    private fun onInsert() {

        // When the view model has CEP lookup data, state, city and street come from its uf,
        // localidade and logradouro, while home and number are cleared for the user to fill in.
        // Setting etHome, etAddress and etNumber fires their watchers, so goForward runs several
        // times here.
        viewModel.addressCEP
            ?.let {
            findViewById<TextInputEditText>(R.id.etHome).setText("")
            findViewById<TextInputEditText>(R.id.etState).setText(it.uf)
            findViewById<TextInputEditText>(R.id.etCity).setText(it.localidade)
            findViewById<TextInputEditText>(R.id.etAddress).setText(it.logradouro)
            findViewById<TextInputEditText>(R.id.etNumber).setText("")
        }
    }

    private fun onEdit() {

        // Fills state, city, street and number from the stored address; etHome, etAptoBlocoEtc and
        // etReference keep what they already hold.
        viewModel.address
            ?.let {
                findViewById<TextInputEditText>(R.id.etState).setText(it.state)
                findViewById<TextInputEditText>(R.id.etCity).setText(it.city)
                findViewById<TextInputEditText>(R.id.etAddress).setText(it.street)
                findViewById<TextInputEditText>(R.id.etNumber).setText(it.number)
            }
    }

    private fun updateValues() {

    }

    /**
     * The progress bar stays visible behind the dialog; only pressing OK hides it and opens
     * HomeActivity using the dialog's context.
     */
    private fun onUpdateSucess() {
        showMessageDialog(
            viewModel.message.displayMessage,
            object : CallbackOk {
                override fun onClick(customDialog: AlertDialog) {
                    customDialog.dismiss()
                    disableProgressBar()
                    HomeActivity.start(customDialog.context)
                }

            })
    }

    /**
     * Same flow as onUpdateSucess, with the message taken from viewModel.message.
     */
    private fun onInsertSucess() {
        showMessageDialog(viewModel.message.displayMessage, object : CallbackOk {
            override fun onClick(customDialog: AlertDialog) {
                customDialog.dismiss()
                disableProgressBar()
                HomeActivity.start(customDialog.context)
            }

        })
    }

    private fun onShowError() {
        // Re-enables the forward button that onLoad disabled, so the user can submit again after a
        // failure.
        ViewHelper.enableButton(findViewById<Button>(R.id.custom_button_load))
        disableProgressBar()
        // If no throwable is stored, the safe call gives null and toString() turns it into the
        // text "null", which is what the dialog shows.
        showMessageDialog(viewModel.throwableError.value?.message.toString())
    }

    private fun onInitScreen() {
        initView()
    }

    private fun onLoad() {
        // Disables forward and shows the progress bar; the button comes back through onShowError
        // or an EnableForward state.
        ViewHelper.disableButton(findViewById<Button>(R.id.custom_button_load))
        enableProgressBar()
    }

    private fun enableProgressBar() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    private fun onWithResult() {
        updateValues()
    }

    private fun initStatusBarColorManager() {
        StatusBarColorManager(this).also {

            it.setStatusBarColor(Color.TRANSPARENT, false, false)

            it.setLightStatusBar(true)
        }
    }

    companion object {

        /**
         * The two request codes must differ, because onActivityResult tells the state picker's
         * result from the city picker's by them alone.
         */
        const val REQUEST_CODE_CITY = 25
        const val REQUEST_CODE_STATE = 20

        /**
         * Entry point for this screen: addAddressCep and addIsInsert write the extras that
         * initViewModel later hands to the view model factory.
         */
        fun start(
            context: Context,
            addressCep: AddressCep,
            isInsert: Boolean
        ) {
            context.startActivity(Intent(context, InsertOrUpdateAddressActivity::class.java).also {
                it.addAddressCep(addressCep)
                it.addIsInsert(isInsert)
            })
        }
    }
}
