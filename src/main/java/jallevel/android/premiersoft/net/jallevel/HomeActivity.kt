/*
 * Runs the home screen, which has a horizontal highlight strip, a two-column cuisine grid and a
 * restaurant list, plus entry points for the cart, search, filter and side menu. The activity gets
 * HomeViewModel, registers it as a lifecycle observer and follows its screenState LiveData,
 * sending each GenericState to a handler that toggles the progress bar, fills adapters or opens
 * dialogs and screens. The Init state builds the views and listeners and starts the first fetch,
 * so the adapters exist only after that state has arrived. The cart button and badge are rebuilt
 * on every resume from SendOrderRepository. Results from the restaurant detail screen come back
 * through onActivityResult and patch a single adapter row.
 */
package jallevel.android.premiersoft.net.jallevel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CallbackOk
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.adpters.CuisinesAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.HighlightAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.RestaurantsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CuisinesHolder
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.HighlightHolder
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.RestaurantsHolder
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.home.filter.DishesActivity
import jallevel.android.premiersoft.net.jallevel.view.home.filter.FilterActivity
import jallevel.android.premiersoft.net.jallevel.view.home.search.SearchActivity
import jallevel.android.premiersoft.net.jallevel.view.payment.SplitMePaymentActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginChoiceActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantCuisinesActivity
import jallevel.android.premiersoft.net.jallevel.view.settings.SettingsActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.HomeViewModel

/**
 * Implements the three holder listener interfaces so each adapter can take this activity as the
 * target for item taps.
 */
class HomeActivity : AppCompatActivity(), LifecycleOwner,
    HighlightHolder.ViewHolderListener, CuisinesHolder.ViewHolderListener,
    RestaurantsHolder.ViewHolderListener {

    private lateinit var viewModel: HomeViewModel
    /**
     * These stay null until initRecycleView runs during the Init state, and the safe calls in
     * onShowResult and onActivityResult skip updates before then.
     */
    private var adapterCuisines: CuisinesAdapter? = null
    private var adapterHighlight: HighlightAdapter? = null
    private var adapterRestaurant: RestaurantsAdapter? = null

    companion object {
        /**
         * Starts the screen without extras or flags and without asking for a result.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_home)
        initViewModel()

        // Sets the greeting after a 100 ms delay, and only when an authenticated user exists;
        // otherwise the block returns and the text keeps its layout value.
        Handler().postDelayed({
            val user = MainRepository.get().authentication?.user ?: return@postDelayed
            findViewById<TextView>(R.id.text_user).text =
                (getString(R.string.hi_user) + ", " + user.firstName + "!")
        }, 100)
    }

    override fun onResume() {
        super.onResume()

        // User data is refreshed on resume only when someone is logged in.
        val user = MainRepository.get()?.authentication?.user

        if (user != null) {
            viewModel.updateUserData()
        }


        // The cart count is read again on every resume, so coming back from another screen shows
        // the current bag. For example, 3 items give a fully opaque button, a badge reading "3"
        // and a click that opens BagActivity, while 0 items give half opacity and no badge.
        val size = SendOrderRepository.getSendOrder().items.size

        if (size > 0) {
            findViewById<ImageView>(R.id.bt_cart).alpha = 1f
            findViewById<TextView>(R.id.badge).visibility = View.VISIBLE
            findViewById<TextView>(R.id.badge).text = size.toString()
            findViewById<ImageView>(R.id.bt_cart).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    viewModel.onClickCart()
                    BagActivity.start(this@HomeActivity)
                }
            })
        } else {
            // The click listener is replaced rather than left alone, so a listener set on an
            // earlier resume with items no longer opens the bag.
            findViewById<ImageView>(R.id.bt_cart).alpha = 0.5f
            findViewById<TextView>(R.id.badge).visibility = View.GONE
            // Empty cart: the button does nothing
            findViewById<ImageView>(R.id.bt_cart).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {

                }
            })
        }
    }


    override fun onClickRestaurant(restaurant: Restaurant) {
        // Request code 222 is the one onActivityResult checks to update the restaurant's favorite
        // state.
        startActivityForResult(Intent(this, RestaurantActivity::class.java).apply {
            putExtra(Restaurant::class.java.name, restaurant)
        }, 222)
    }

    override fun onClick(cuisine: ICuisines.Cuisines) {
        RestaurantCuisinesActivity.start(this,cuisine)
    }

    override fun onClick(highlight: IHighlight.Highlight) {
        // Highlights with a null or blank id are ignored, because DishesActivity is given the id.
        if (!highlight.id.isNullOrBlank()) {
            DishesActivity.start(this, highlight.id)
        }
    }

    /**
     * Sends each emitted state to its handler, and any state not listed here shows a not_found
     * toast.
     */
    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.Init -> onInitScreen()
            GenericState.Load -> onLoad()
            GenericState.Reload -> onReload()
            GenericState.WithResult -> onShowResult()
            GenericState.ResultEmpty -> onShowEmptyResult()
            GenericState.WithResultPendency -> resultPendency()
            GenericState.Error -> onShowError()

            else -> Toast.makeText(
                this,
                baseContext.resources.getString(R.string.not_found),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun resultPendency() {
        // Opens the payment screen only when the view model holds pendencies with a non-null id,
        // passing the whole object under the "pendency" extra.
        val pendencies = viewModel.pendencies ?: return

        pendencies.id ?: return

        val intent = Intent(this, SplitMePaymentActivity::class.java)
        intent.putExtra("pendency", pendencies)

        startActivity(intent)
    }


    fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        // Registering the view model as a lifecycle observer lets it receive this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        // Each screenState value must be non-null, since the observer asserts it before
        // dispatching.
        viewModel.screenState.observe(this, Observer {
            changeScreenState(it!!)
        })
    }

    private fun onReload() {

    }

    /**
     * Stops both the spinner and the pull-to-refresh indicator. With no localized error message no
     * dialog appears and the activity stays open; otherwise dismissing the dialog also finishes
     * the activity.
     */
    private fun onShowError() {
        toggleProgressBar(false)
        toggleViewEmptyResult(true)
        toggleViewList(false)

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            isRefreshing = false
        }

        val msg = viewModel.throwableError.value?.localizedMessage ?: return

        showMessageDialog(msg, object : CallbackOk{
            override fun onClick(customDialog: AlertDialog) {
                customDialog.dismiss()
                finish()
            }
        })
    }

    private fun toggleViewEmptyResult(show: Boolean) {

    }

    private fun toggleViewList(show: Boolean) {

    }

    private fun onShowResult() {

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            isRefreshing = false
        }

        toggleProgressBar(false)

        // Assigning dataSource hands each adapter the view model's current list.
        adapterRestaurant?.dataSource = viewModel.listRestaurant

        val count = viewModel.count

        // A count of 0 hides the totOrders label, and a count such as 4 shows it with the text
        // "4".
        if(count==0){
            findViewById<TextView>(R.id.totOrders).visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.totOrders).visibility=View.VISIBLE
            findViewById<TextView>(R.id.totOrders).text=""+count
        }

        adapterHighlight?.dataSource = viewModel.listHighlight

        adapterCuisines?.dataSource = viewModel.listCuisines
    }

    private fun onShowEmptyResult() {
    }

    private fun onLoad() {
        toggleProgressBar(true)
    }

    private fun onInitScreen() {
        // Runs only on Init. It builds the views first so the adapters exist, then hooks
        // pull-to-refresh to the same loadData used for the first load.
        initView()
        toggleProgressBar(false)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        loadData()
    }

    private fun loadData() {
        // Every load, first or pull-to-refresh, asks for the home data and for pendencies.
        viewModel.fetch()

        viewModel.getPendencies()
    }

    private fun toggleProgressBar(show: Boolean) {
        findViewById<ProgressBar>(R.id.progressbar).visibility = if (show) View.VISIBLE else View.GONE
    }


    private fun initView() {
        initRecycleView()
        initNavigationDrawer()
        initSearch()
    }

    private fun initSearch() {

        findViewById<LinearLayout>(R.id.view_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                callScreenSearch()
            }
        })

        // TYPE_NULL keeps the keyboard from opening, so a tap on the field only opens
        // SearchActivity.
        findViewById<EditText>(R.id.edit_search).inputType=InputType.TYPE_NULL

        findViewById<EditText>(R.id.edit_search).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                callScreenSearch()
            }
        })

        findViewById<ImageButton>(R.id.filter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
              callScreenFilter()
            }
        })
    }

    private fun callScreenFilter() {
        // The filter screen gets whatever cuisine list the view model holds at the time of the
        // tap.
        FilterActivity.startForResult(this,viewModel.listCuisines)
    }

    private fun callScreenSearch() {
       SearchActivity.start(this)
    }

    private fun initNavigationDrawer() {
        findViewById<ImageView>(R.id.image_side_menu).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {

                // An authenticated user gets SettingsActivity with the order count under request
                // code 97, and anyone else goes to LoginChoiceActivity. onActivityResult here acts
                // only on code 222.
                if (MainRepository.get().authentication != null) {

                    val i = Intent(this@HomeActivity, SettingsActivity::class.java)

                    i.putExtra("count", viewModel.count)

                    startActivityForResult(i, 97)

                } else {
                    startActivity(
                        Intent(this@HomeActivity, LoginChoiceActivity::class.java)
                    )
                }
            }
        })
    }

    private fun initRecycleView() {
        initAdapterHighlight()
        initAdapterCuisines()
        initAdapterRestaurant()
    }

    private fun initAdapterRestaurant() {
        findViewById<RecyclerView>(R.id.recycler_view_restaurant).apply {
            layoutManager =
                LinearLayoutManager(this@HomeActivity)
            adapterRestaurant = RestaurantsAdapter(this@HomeActivity)
            adapter = adapterRestaurant
        }
    }

    private fun initAdapterCuisines() {
        findViewById<RecyclerView>(R.id.recycler_view_cusines).apply {
            // The cuisines use a two-column grid.
            layoutManager = GridLayoutManager(this@HomeActivity,2)
            adapterCuisines = CuisinesAdapter(this@HomeActivity)
            adapter = adapterCuisines
        }
    }

    private fun initAdapterHighlight() {
        findViewById<RecyclerView>(R.id.recycler_view_kitchen).apply {
            // The highlights scroll horizontally in their original order, not reversed.
            layoutManager = LinearLayoutManager(this@HomeActivity, RecyclerView.HORIZONTAL, false)
            adapterHighlight = HighlightAdapter(this@HomeActivity)
            adapter = adapterHighlight
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The row is patched only when the result comes from the restaurant screen, is RESULT_OK
        // and carries data. lastFavorite falls back to false when the extra is missing.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK && data != null) {
            val id = data.getStringExtra("id")
            val lastFavorite = data.getBooleanExtra("lastFavorite", false)
            adapterRestaurant?.updateRestaurant(id, lastFavorite)
        }
    }

}
