/*
 * Shows one restaurant's header and menu, with a bar for the current order along the bottom.
 * onCreate fills the view model from intent extras, either a restaurant alone or a detail that
 * carries its own restaurant. It then observes the view model's restaurant to draw the header, and
 * either loads the menu by guid or applies the detail it already holds. The view model's screen
 * state drives the progress bar, the menu list, error dialogs and the favorite button, whose value
 * is mirrored in lastFavorite and handed back to the caller on back. Product, search and bag
 * screens return through onActivityResult, which redraws or hides the order bar.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.AnimationHelper
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.GeneralActivity
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OnItemClickListener
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.restaurant.RestaurantViewModelKt

import kotlinx.android.synthetic.main.activity_restaurant.*

class RestaurantActivity : AppCompatActivity(), OnItemClickListener<Product> {

    // Stays null until initRecycleView; applyRestaurantDetail reaches it through a safe call.
    private var adapter : RestaurantDetailAdapter? = null
    // Null until the restaurant observer or a detail sets it; onBackPressed returns it as is, so
    // the caller may get null.
    private var lastFavorite : Boolean? = null
    // Set by the restaurant observer and read only by onBackPressed, so the returned "id" is null
    // if no restaurant was ever observed.
    private var currentRestaurant : Restaurant? = null
    // Read only through this::productSelected.isInitialized, since it is assigned solely from the
    // "product" extra on a first creation.
    private lateinit var productSelected: Product

    companion object {

        /**
         * REQUEST_DELETE hides the bag bar on return. REQUEST_PRODUCT is the one used when opening a
         * product or the menu search.
         */
        const val REQUEST_DELETE = 500
        const val REQUEST_PRODUCT = 50

        /**
         * Puts all three extras under the keys onCreate reads back. Because a detail is always
         * given here, onCreate takes the restaurant from the detail and skips the bare restaurant
         * extra.
         */
        fun start(context: Context, restaurant: Restaurant, restaurantDetail: RestaurantDetail, product: Product){
            val intent = Intent(context, RestaurantActivity::class.java)
            intent.putExtra(Restaurant::class.java.name, restaurant)
            intent.putExtra("detail", restaurantDetail)
            intent.putExtra("product", product)
            context.startActivity(intent)
        }
    }

    // A click on a product is dropped while the view model holds no restaurant, because the
    // product screen needs both.
    override fun onClick(t: Product) {
        viewModel.mRestaurant.value?.let {
            openProduct(it, t)
        }
    }

    private fun openProduct(restaurant: Restaurant, product: Product) {
        InsertOrUpdateItemActivity.startForResult(this, product, restaurant, REQUEST_PRODUCT)
    }

    // Must be assigned before anything in onCreate calls setRestaurant or reads restaurantDetail;
    // touching a lateinit before that throws.
    private lateinit var viewModel: RestaurantViewModelKt

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant)
        // Assigned here, before the intent is read, so the extras below can be stored on it.
        viewModel = ViewModelProviders.of(this).get(RestaurantViewModelKt::class.java)

        // The bare restaurant extra is used only when no detail came with it; otherwise the
        // detail's embedded restaurant wins.
        if(intent.hasExtra(Restaurant::class.java.name) && !intent.hasExtra("detail")){
            viewModel.setRestaurant(intent.getSerializableExtra(Restaurant::class.java.name) as Restaurant)
        }

        if(intent.hasExtra("detail")){
            viewModel.restaurantDetail = intent.getSerializableExtra("detail") as RestaurantDetail
            viewModel.restaurantDetail?.restaurant?.let {
                viewModel.setRestaurant(it)
            }
        }

        // productSelected is lateinit and stays unset without this extra, or when the screen is
        // made again (e.g. on rotation), so the product is not reopened.
        if(intent.hasExtra("product") && savedInstanceState == null){
            productSelected = intent.getSerializableExtra("product") as Product
        }

        initViewModel()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.onBackPressed()
        }

        addCart()
        getRestaurant()
        initRecycleView()

        // With no authentication the favorite button is removed, so it cannot be toggled.
        if(MainRepository.get().authentication == null)
            findViewById<ImageButton>(R.id.button_favorite).visibility = View.GONE

    }

    // Always reports RESULT_OK with the restaurant guid and the last favorite flag, so the caller
    // can update that restaurant's favorite state.
    override fun onBackPressed() {
        val intent = Intent().apply {
            putExtra("id", currentRestaurant?.guid)
            putExtra("lastFavorite", lastFavorite)
        }
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    private fun addCart() {
        // With an empty order the bar is animated out. Otherwise its count shows the number of
        // entries in items and its total shows sumTotal formatted as a price.
        if (SendOrderRepository.getSendOrder().items.isEmpty()) {
            hideBottomSheet()
        } else {
            findViewById<TextView>(R.id.text_total_items_order).text = SendOrderRepository.getSendOrder().items.size.toString()
            findViewById<TextView>(R.id.text_total_amount_items_order).text =
                    FormatHelper.formatPrice(SendOrderRepository.getSendOrder().sumTotal())

            // Each call replaces the previous listener; the bag opens only once the view model
            // holds a restaurant.
            findViewById<LinearLayout>(R.id.container_peek).setOnClickListener {
                viewModel.getRestaurant().value?.let {
                    BagActivity.start(this, it)
                    Log.i("-->", SendOrderRepository.getSendOrder().items.size.toString())
                }
            }

            collapseBottomSheet()
        }
    }

    private fun initRecycleView() {

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.isNestedScrollingEnabled = false
        adapter = RestaurantDetailAdapter(this)
        recycler_view.adapter = adapter

    }

    @SuppressLint("SetTextI18n")
    private fun getRestaurant() {

        // Observers added in onCreate get values only once the activity is started, which is after
        // initRecycleView has created the adapter. A null restaurant is ignored.
        viewModel.getRestaurant().observe(this, Observer { restaurant ->
            if (restaurant == null) return@Observer

            currentRestaurant = restaurant
            lastFavorite = restaurant.isFavorite

            button_favorite.isActivated = restaurant.isFavorite
            text_restaurant_name.text = restaurant.name

            if (restaurant.open) view_closed.visibility = View.VISIBLE
            else view_closed.visibility = View.GONE

            var priceDelivery = resources.getString(R.string.free_delivery)
            // Free delivery is shown unless there is a formatted price and deliveryPrice is above
            // zero. For example, deliveryPrice 0 keeps the free text and recolours it, while 4.5
            // with a non-empty format shows the deliver label, a space, then the format.
            if (!TextUtils.isEmpty(restaurant.deliveryPriceFormat) &&
                    restaurant.deliveryPrice != null &&
                    restaurant.deliveryPrice!! > 0)
                priceDelivery = getString(R.string.deliver) + " " + restaurant.deliveryPriceFormat
            else
                text_shipment_price.setTextColor(ContextCompat.getColor(this,
                        R.color.colorFourth))
            text_shipment_price.text = priceDelivery

            text_description.text = restaurant.description

            val rating = restaurant.ratingFormat
            // With no rating text the view is centred and shows the new_rating label in orange,
            // and the compound drawables are cleared.
            if (!TextUtils.isEmpty(rating)) {
                text_rating.text = rating
                view_rating.gravity = Gravity.CENTER_VERTICAL
            } else {
                view_rating.gravity = Gravity.CENTER
                text_rating.setText(R.string.new_rating)
                text_rating.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                text_rating.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryOrange))
            }

            text_delivery_time_minutes.text = restaurant.getTime(false)
            text_distance.text = restaurant.distanceKm

            // For example, a first cuisine and a price range are joined as "cuisine | range".
            text_varied_info.text = restaurant.firstCuisine + " | " + restaurant.priceRangeString

            setImage(restaurant)

            // This check decides the closed overlay's final state for the observed restaurant: it
            // is visible, with its image, only when the restaurant is not open.
            if (restaurant.open) {
                view_closed.visibility = View.GONE
            } else {
                view_closed_img.visibility = View.VISIBLE
                view_closed.visibility = View.VISIBLE
            }

            // Without a detail the menu is fetched by guid. With one, it is shown at once and the
            // product from the intent, if one was set, is reopened. A menu opened with its
            // restaurant alone also has a detail here once it is made again (e.g. on rotation).
            if(viewModel.restaurantDetail == null)
                viewModel.load(restaurant.guid)
            else {
                onShowResult()
                // Reopen the product that was passed in with the intent
                viewModel.restaurantDetail?.let {
                    // The loop does not stop at the first match, so every item whose id equals the
                    // selected product's id starts the product screen.
                    for(section in it.menus){
                        for(productMenu in section.items){
                            if(this::productSelected.isInitialized && productMenu.id == productSelected.id){
                                openProduct(restaurant, productMenu)
                            }
                        }
                    }
                }
            }
        })

    }

    // One listener dispatches on the clicked view's id. It is installed only once a detail is
    // applied, so search, see more, rating and favorite do nothing before then.
    private fun addClickListener(restaurant: Restaurant, restaurantDetail: RestaurantDetail) {

        val onClickListener = View.OnClickListener {
            when(it.id) {
                R.id.button_favorite -> {
                    // The button is toggled before the view model call. lastFavorite holds the new
                    // value so the favorite error handler and onBackPressed can reuse it.
                    val favorite = button_favorite.isActivated.not()
                    // For example, an activated button becomes inactive, and false is sent as the
                    // new favorite state.
                    button_favorite.isActivated = favorite
                    viewModel.favorite(restaurant.guid, favorite)

                    lastFavorite = favorite
                }
                R.id.button_see_more -> {
                    GeneralActivity.start(this, RestaurantDetails::class.java, RestaurantDetails.extras(restaurant, restaurantDetail))
                }
                R.id.view_rating -> {
                    GeneralActivity.start(this, RestaurantRatingFragment::class.java, RestaurantRatingFragment.extras(restaurant))
                }
                R.id.button_search -> {
                    // The search screen gets the same extras as the details screen, and its result
                    // comes back under REQUEST_PRODUCT.
                    GeneralActivity.startForResult(this, RestaurantSearch::class.java, RestaurantDetails.extras(restaurant, restaurantDetail), REQUEST_PRODUCT)
                }
            }
        }
        findViewById<ImageButton>(R.id.button_search).setOnClickListener(onClickListener)
        findViewById<ImageButton>(R.id.button_favorite).setOnClickListener(onClickListener)
        findViewById<Button>(R.id.button_see_more).setOnClickListener(onClickListener)
        findViewById<LinearLayout>(R.id.view_rating).setOnClickListener(onClickListener)
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(RestaurantViewModelKt::class.java)
        // The view model is added as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        // Every state change is dispatched through changeScreenState.
        viewModel.screenState.observe(this, Observer { changeScreenState(it) })
    }

    private fun onLoad() {
        progress_bar.visibility = View.VISIBLE
    }

    // Reached both from the WithResult state and directly from the restaurant observer when a
    // detail is already held; without a detail it only hides the progress bar.
    private fun onShowResult() {
        progress_bar.visibility = View.GONE
        viewModel.restaurantDetail?.let {
            applyRestaurantDetail(it)
        }
    }

    private fun applyRestaurantDetail(restaurantDetail: RestaurantDetail) {
        viewModel.getRestaurant().value?.let { addClickListener(it, restaurantDetail) }
        // The detail's own favorite flag overrides the one taken from the restaurant observer,
        // unless the user changed it since: the view model keeps the last one the server took.
        val favorite = viewModel.lastFavorite ?: restaurantDetail.restaurant.isFavorite
        findViewById<ImageButton>(R.id.button_favorite).isActivated = favorite
        // The resolved flag is passed to viewModel.favorite each time a detail is applied, not
        // only on a user toggle.
        viewModel.favorite(restaurantDetail.restaurant.guid, favorite)

        lastFavorite = favorite

        // Hands the detail's product sections to the list; the safe call skips this while the
        // adapter is still null.
        adapter?.originalList = restaurantDetail.productSection
    }

    private fun onShowError() {
        // Nothing is shown when there is no error or it has no message.
        showMessageDialog(viewModel.throwableError.value?.message ?: return)
    }

    private fun changeScreenState(newState: GenericState) {
        when(newState) {
            GenericState.Load -> onLoad()
            GenericState.WithResult -> onShowResult()
            GenericState.Error -> onShowError()
            GenericState.FavoriteResult -> onShowFavoriteResult()
            GenericState.FavoriteError -> onShowFavoriteError()
        }
    }

    // The view model sets its lastFavorite before any favorite result arrives, and keeps it when
    // the screen is made again.
    private fun onShowFavoriteResult() {
        // The !! throws if the view model's lastFavorite is still null.
        button_favorite.isActivated = viewModel.lastFavorite!!
    }

    private fun onShowFavoriteError() {
        // Sets the button from the activity's own flag, and does nothing while that flag is null.
        if (lastFavorite != null) {
            button_favorite.isActivated = lastFavorite!!
        }
    }

    private fun setImage(restaurant: Restaurant) {
        // FitCenter runs before RoundedCorners, so the 10 dp corners, converted to pixels, round
        // the fitted image; a failed load shows the restaurant placeholder.
        val requestOptions = RequestOptions()
            .transform(FitCenter(), RoundedCorners(ViewHelper.dpToPx(10)))
            .error(R.drawable.ic_placeholder_restaurante)

        // Glide.with(this) ties the request to this activity's lifecycle.
        Glide.with(this)
            .load(restaurant.logo)
            .apply(requestOptions)
            .into(findViewById<ImageView>(R.id.image_view_restaurant))
    }

    private fun hideBottomSheet() {
        // Differs from collapseBottomSheet only in the 300f target passed to animatorY, against 0f
        // there; both animations use 600.
        AnimationHelper.animatorY(container_peek, 600, 300f).start()
    }

    private fun collapseBottomSheet() {
        AnimationHelper.animatorY(container_peek, 600, 0f).start()
    }

    // Only resultCode is checked; requestCode is ignored, so results from the product, search and
    // bag screens are handled the same way.
    @SuppressLint("MissingSuperCall")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The bag's result REQUEST_DELETE (its last item deleted) hides the bag bar; any other
        // result, from the bag, a product or the menu search, redraws it from the current order.
        if (resultCode == REQUEST_DELETE) hideBottomSheet()
        else addCart()
    }

}
