/*
 * Lists the restaurants from a search and opens RestaurantActivity for one the user taps. It reads
 * results from the SearchViewModel shared through the activity and reacts only to WithResult.
 * initView runs before initViewModel so the adapter is set before a state is delivered.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.search

import android.content.Intent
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
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.view.adpters.RestaurantsAdapter
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.RestaurantsHolder
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

class SearchRestaurantFragment : Fragment(), RestaurantsHolder.ViewHolderListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_restaurant, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        initViewModel()
    }

    private lateinit var viewModel: SearchViewModel

    private fun initViewModel() {
        if (activity != null){
            // The activity scope gives this fragment the same model instance the dish fragment
            // uses, so one search feeds both lists.
            viewModel = ViewModelProviders.of(activity!!).get(SearchViewModel::class.java)
            lifecycle.addObserver(viewModel)
            // Observed with the view's lifecycle as owner, so updates stop with this view and the
            // next view observes afresh. A null state throws here.
            viewModel.screenState.observe(viewLifecycleOwner, Observer { changeScreenState(it!!)})
        }
    }

    /**
     * Only WithResult redraws this list. Restaurant-detail and highlight states belong to the dish
     * fragment and leave this one unchanged.
     */
    private fun changeScreenState(newState: GenericState){
        if (newState == GenericState.WithResult){
            onShowResult()
        }
    }

    /**
     * Replaces the whole list from data.restaurants. For an empty list it shows the empty view
     * with no_restaurant_found, and otherwise hides it.
     */
    private fun onShowResult() {
        val restaurants = viewModel.data.restaurants
        adapter.dataSource = restaurants
        adapter.notifyDataSetChanged()

        if (restaurants.size == 0){
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_empty).text = getString(R.string.no_restaurant_found)
        }else{
            requireView().findViewById<LinearLayout>(R.id.view_empty).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.text_empty).visibility = View.GONE
        }
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        // Passing this routes row taps to onClickRestaurant.
        adapter = RestaurantsAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    private lateinit var adapter: RestaurantsAdapter

    companion object {
        fun newInstance(): SearchRestaurantFragment {
            return SearchRestaurantFragment()
        }
    }

    /**
     * The restaurant travels as an extra keyed by the Restaurant class name, so RestaurantActivity
     * must read it with that same key. putExtra accepts it only because Restaurant is Parcelable
     * or Serializable.
     */
    override fun onClickRestaurant(restaurant: Restaurant) {
        val intent = Intent(context, RestaurantActivity::class.java).apply {
            putExtra(Restaurant::class.java.name, restaurant)
        }
        // The result returns to this fragment's onActivityResult under request code 222.
        startActivityForResult(intent, 222)
    }
}
