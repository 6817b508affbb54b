/*
 * Lists the dishes from a search and opens the restaurant for a dish the user taps. It shares one
 * SearchViewModel with the other search fragments and redraws whenever that model's screenState
 * changes. WithResult fills the list from data.products, and WithResultHighlightDetail fills it
 * from highlights. A tap stores the dish and asks the model to load its restaurant. When the state
 * then becomes WithResultRestaurant, RestaurantActivity is started with that dish. initView must
 * run before initViewModel so the adapter exists before any state is delivered.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.view.adpters.ProductsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.DishesHolder
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

class SearchDishesFragment : Fragment(), DishesHolder.ViewHolderListener {
    /**
     * Stores the dish before loading so onShowResultRestaurant can pair the loaded detail with it.
     * A second tap before the load finishes replaces the stored dish.
     */
    override fun onClick(product: Product) {
        val guid = product.menu.restaurant.guid
        lastProduct = product
        viewModel.load(guid)
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle to restore.
         */
        fun newInstance(): SearchDishesFragment {
            return SearchDishesFragment()
        }
    }

    /**
     * Stays null until a dish is clicked, and again once its restaurant is opened;
     * onShowResultRestaurant opens nothing while it is null.
     */
    private var lastProduct: Product? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the restaurant layout, which supplies the recycler_view, view_empty and
        // text_empty views used below.
        return inflater.inflate(R.layout.frag_restaurant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initViewModel()
    }

    private var currentPage = 1
    private val pageSize = 5
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val visibleItemCount = layoutManager.getChildCount()
            val totalItemCount = layoutManager.getItemCount()
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            if (!isLoading && !isLastPage) {
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= pageSize) {
                    // no further page is requested here
                }
            }
        }
    }

    private fun initView() {
        initRecycleView()
    }

    private fun initRecycleView() {
        // Kept in a field because the scroll listener reads its counts and positions.
        layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(recyclerViewOnScrollListener)

        // Passing this makes taps on dish rows arrive at onClick.
        adapter = ProductsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private var isLoading = false
    private var isLastPage = false
    private lateinit var layoutManager: LinearLayoutManager

    private fun onShowError() {
    }

    private lateinit var viewModel: SearchViewModel

    private fun initViewModel() {
        if (activity != null){
            // Scoped to the activity, so every fragment asking the same activity gets this
            // instance and sees the same screenState.
            viewModel = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)
            // Lets the view model receive this fragment's lifecycle events, which addObserver
            // requires it to accept as a LifecycleObserver.
            lifecycle.addObserver(viewModel)
            // Observed with the view's lifecycle as owner, so updates stop with this view and the
            // next view observes afresh. A null state throws here.
            viewModel.screenState.observe(viewLifecycleOwner, Observer { changeScreenState(it!!) })
        }
    }

    /**
     * States other than these four are ignored, and the list keeps what it last showed.
     */
    private fun changeScreenState(newState: GenericState){
        if (newState == GenericState.WithResult){
            onShowResult()
        }else if (newState == GenericState.WithResultRestaurant){
            onShowResultRestaurant()
        }else if (newState == GenericState.WithResultHighlightDetail){
            onShowHighlightDetail()
        }else if (newState == GenericState.Error){
            onShowError()
        }
    }

    private lateinit var adapter: ProductsAdapter

    /**
     * Replaces the whole adapter list and redraws every row. An empty result shows the empty view
     * with no_dish_found, and a non-empty one hides it again.
     */
    private fun onShowResult() {
        val products = viewModel.data.products
        adapter.dataSource = products
        adapter.notifyDataSetChanged()

        if (products.size == 0){
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).text = getString(R.string.no_dish_found)
        }else{
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.GONE
        }
    }

    /**
     * Opens nothing unless the detail is loaded, the fragment is still attached and a dish was
     * tapped. Clearing lastProduct matters because a new view re-observes screenState and would
     * receive WithResultRestaurant again; with lastProduct null, that repeat opens no second
     * activity.
     */
    private fun onShowResultRestaurant() {
        val restaurantDetail = viewModel.restaurantDetail
        if (restaurantDetail != null){
            context?.let {
                if (lastProduct != null){
                    RestaurantActivity.start(it, lastProduct!!.menu.restaurant, restaurantDetail, lastProduct!!)
                    lastProduct = null
                }
            }
        }
    }

    /**
     * Works like onShowResult but draws highlights, with the same empty-state message.
     */
    private fun onShowHighlightDetail() {
        val highlights = viewModel.highlights
        adapter.dataSource = highlights
        adapter.notifyDataSetChanged()

        if (highlights.size == 0){
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).text = getString(R.string.no_dish_found)
        }else{
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.GONE
        }
    }
}
