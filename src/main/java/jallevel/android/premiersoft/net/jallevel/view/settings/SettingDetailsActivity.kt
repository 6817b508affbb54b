/*
 * Shows the settings detail list and reacts to taps on its items. onCreate inflates the layout and
 * builds the view model from the intent extras, and the view model's screenState LiveData drives
 * everything after that. An Init state wires the list, toolbar and back button, then asks the view
 * model to build the menu. The menu's success or error state then fills the adapter or shows a
 * toast. Item taps come back through SettingDetailsHolder.ViewHolderListener and are dispatched on
 * the item's id.
 */
package jallevel.android.premiersoft.net.jallevel.view.settings

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.chenglei1986.statusbar.StatusBarColorManager
import jallevel.android.premiersoft.net.jallevel.HomeActivity
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumSettingDetails
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.view.address.AddressActivity
import jallevel.android.premiersoft.net.jallevel.view.adpters.SettingDetailsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.SettingDetailsHolder
import jallevel.android.premiersoft.net.jallevel.view.states.SettingDetailsState
import jallevel.android.premiersoft.net.jallevel.viewmodel.BundleAwareViewModelFactory
import jallevel.android.premiersoft.net.jallevel.viewmodel.SettingDetailsViewModel

class SettingDetailsActivity : AppCompatActivity(), LifecycleOwner, SettingDetailsHolder.ViewHolderListener {


    /**
     * Assigned in initViewModel during onCreate, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SettingDetailsViewModel
    /**
     * Stays null until the Init state wires the list, so a menu result that arrives earlier is
     * dropped by the safe call in onCreateMenuSucess.
     */
    private var adapter: SettingDetailsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_setting_details)

        initViewModel()
    }

    private fun initView() {
        initRecycleView()
        initToolbar()
        initInsideMenu()
        // Must run after initRecycleView, because the menu result is pushed into the adapter
        // created there.
        viewModel.createMenu()
    }

    private fun initRecycleView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SettingDetailsAdapter(this)
        recyclerView.adapter = adapter
    }

    private fun initInsideMenu() {
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener {
            // The transition is overridden after finish so that it animates this activity's exit.
            finish()
            overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
        }
    }

    private fun initToolbar() {
        initStatusBarColorManager()
        val textView = findViewById<TextView>(R.id.tv_toolbar_title)
        textView.text = this.resources.getString(R.string.settings)
    }

    private fun initViewModel() {
        val bundle = intent.extras
        val defaultFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this.application)
        // The factory receives the launch extras, which are null when the activity was started
        // without any.
        val factory = BundleAwareViewModelFactory(bundle, defaultFactory)
        viewModel = ViewModelProviders.of(this, factory).get(SettingDetailsViewModel::class.java)
        // Registered as a lifecycle observer so the view model receives this activity's lifecycle
        // events.
        this.lifecycle.addObserver(viewModel)

        viewModel.screenState.observe(this, Observer {
            // A null state value throws here.
            changeScreenState(it!!)
        })
    }

    private fun changeScreenState(newState: SettingDetailsState) {
        when (newState) {
            is SettingDetailsState.Init -> {
                onInitScreen()
            }

            SettingDetailsState.CreateMenuSucess -> onCreateMenuSucess()

            SettingDetailsState.CreateMenuError -> onCreateMenuError()

            else -> {
                // Reached for any SettingDetailsState not matched above.
                val toast = Toast.makeText(this, this.baseContext.resources.getString(R.string.not_found), Toast.LENGTH_SHORT)
                toast.show()
            }
        }

    }

    private fun onCreateMenuError() {
        // If the throwable or its message is missing, the toast shows the text null.
        val toast = Toast.makeText(this, "[ ${viewModel.throwableError.value?.message} Error", Toast.LENGTH_SHORT)
        toast.show()
    }

    private fun onCreateMenuSucess() {
        // Hands the view model's current list to the adapter, and does nothing while the adapter
        // is null.
        adapter?.dataSource = viewModel.settingDetailsList
    }

    private fun onInitScreen() {
        initView()
    }



    /**
     * Items are matched by id rather than by enum identity, and each check runs on its own.
     */
    override fun onClickSettingDetails(item: EnumSettingDetails) {

        if(item.id == EnumSettingDetails.EXIT_ACCOUNT.id) {
            // Logging out clears the stored authentication and the pending delivery address, order
            // and coupon before the home screen opens.
            MainRepository.get().clearAuthentication()
            SendOrderRepository.clearAddressDelivery()
            SendOrderRepository.clearSendOrder()
            SendOrderRepository.clearCoupon()
            HomeActivity.start(this)
       }

        if(item.id == EnumSettingDetails.ADDRESS.id) {
            AddressActivity.start(this)
        }

        if(item.id == EnumSettingDetails.ABOUT_VERSION.id) {

        }

    }

    private fun initStatusBarColorManager() {
        val statusBarColorManager = StatusBarColorManager(this)
        statusBarColorManager.setStatusBarColor(Color.WHITE, false, false)
        statusBarColorManager.setLightStatusBar(true)
    }


}
