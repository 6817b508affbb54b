/*
 * An activity that edits one observation text and hands it back to the activity that launched it.
 * startForResult puts the text into the launching intent, and initViewModel passes that intent's
 * extras to the view model factory and watches the view model's screenState. The toolbar, save
 * button and text field are set up only when that state is Init, with the field filled from
 * viewModel.obs. Pressing save copies the field into a new intent, sets it as the result and
 * closes the screen.
 */
package jallevel.android.premiersoft.net.jallevel.view.observation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.util.addObservation
import jallevel.android.premiersoft.net.jallevel.view.adpters.StateAdapter
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrUpdateObservationViewModel
import kotlinx.android.synthetic.main.act_insert_or_update_observation.*
import org.jetbrains.anko.textColor

class InsertOrUpdateObservation : AppCompatActivity(), LifecycleOwner {
    private lateinit var viewModel: InsertOrUpdateObservationViewModel
    private var adapter: StateAdapter? = null

    companion object {
        /**
         * This value is used as the result code in initButton, so a caller's onActivityResult must
         * compare resultCode against 250.
         */
        const val REQUEST_INSERT_OR_UPDATE_OBS = 250
        /**
         * Startup Activity
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, InsertOrUpdateObservation::class.java))
        }

        /**
         * The text is attached to the intent's extras with addObservation, and initViewModel later
         * hands those extras to the view model factory.
         */
        fun startForResult(context: Activity, obs: String, requestCode: Int) {
            val intent = Intent(context, InsertOrUpdateObservation::class.java)
            intent.addObservation(obs)
            context.startActivityForResult(intent, requestCode)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_insert_or_update_observation)
        initViewModel()
        if (savedInstanceState != null) {
            savedInstanceState.get("OBSERVATION")
        }

    }


    /**
     * This runs only from onInitScreen, so the views are configured only after the view model has
     * emitted Init.
     */
    private fun initView() {
        initToolbar()
        initButton()
        etObservation.setText(viewModel.obs)

    }

    private fun initButton() {
        custom_button_load.text = "Salvar"

        custom_button_load.setOnClickListener {
            val intent = Intent()
            if (etObservation.text.toString().isEmpty()) {
                intent.addObservation("")
            } else {
                intent.addObservation(etObservation.text.toString())
            }
            // The result code is REQUEST_INSERT_OR_UPDATE_OBS rather than RESULT_OK, so callers
            // checking for RESULT_OK would not match.
            setResult(REQUEST_INSERT_OR_UPDATE_OBS, intent)
            finish()
        }

    }


    private fun initInsideMenu() {
        image_side_menu.setOnClickListener {
            finish()
        }
    }

    private fun initToolbar() {
        image_side_menu.setImageResource(R.drawable.ic_arrow_big_bottom_1)
        tv_toolbar_title.textColor = ContextCompat.getColor(this, R.color.white)
        tv_toolbar_title.text = getString(R.string.observation)
        divider.visibility = View.GONE
        image_side_menu.setOnClickListener {
            finish()
        }

    }

    private fun initViewModel() {
        // This is null when the screen was opened through start(), because that path adds no
        // extras.
        val bundle = intent.extras
        val viewModelFactory = BundleAwareViewModelFactory(
            bundle,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
        )
        viewModel =
            ViewModelProviders.of(this, viewModelFactory)
                .get(InsertOrUpdateObservationViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        // The not-null assertion means a null state posted to screenState throws instead of being
        // ignored.
        viewModel.screenState.observe(this, Observer { newState ->
            changeScreenState(newState!!)
        })
    }

    /**
     * Load and ResultEmpty have empty handlers, and Error only shows ept_view.
     */
    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.Init -> onInitScreen()
            GenericState.Load -> onLoad()
            GenericState.ResultEmpty -> onShowEmptyResult()
            GenericState.Error -> onShowError()
        }
    }

    private fun onShowError() {
        toggleViewEmptyResult(true)
    }

    private fun toggleViewEmptyResult(show: Boolean) {
        if (show) {
            ept_view.visibility = View.VISIBLE
        } else {
            ept_view.visibility = View.GONE
        }
    }

    private fun toggleViewSwiperefresh(isRefreshing: Boolean) {
        swiperefresh.isRefreshing = isRefreshing
    }

    /**
     * The views are set up before loadState is requested, so later state changes find them ready.
     */
    private fun onInitScreen() {
        initView()
        viewModel.loadState()
    }

    private fun onLoad() {
    }

    private fun onShowEmptyResult() {
    }
}
