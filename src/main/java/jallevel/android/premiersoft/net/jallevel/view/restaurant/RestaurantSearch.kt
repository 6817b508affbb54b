/*
 * Lets the user search a restaurant's products. The product sections from a RestaurantDetail go
 * into a RestaurantDetailAdapter, each change to the search field runs the adapter's filter, and
 * tapping a product opens InsertOrUpdateItemActivity for a result. onViewCreated builds the
 * adapter in initRecycleView before reading the arguments, because the sections are handed to that
 * adapter. The restaurant is only set from the bundle that extras builds.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.OnItemClickListener

class RestaurantSearch : Fragment(), OnItemClickListener<Product>{

    /**
     * Set from the arguments in onViewCreated; onClick reads it, so a click before that, or with
     * no arguments, throws UninitializedPropertyAccessException.
     */
    lateinit var restaurant: Restaurant

    override fun onClick(t: Product) {
        openProduct(restaurant, t)
    }

    fun openProduct(restaurant: Restaurant, product: Product){
        // The host activity, not this fragment, is handed to startForResult, with
        // RestaurantActivity.REQUEST_PRODUCT as the request code.
        InsertOrUpdateItemActivity.startForResult(requireActivity(), product, restaurant, RestaurantActivity.REQUEST_PRODUCT)
    }

    private var adapter: RestaurantDetailAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restaurant_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initRecycleView()

        requireView().findViewById<Button>(R.id.button_cancel).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // Cancel closes the whole host activity, not just this fragment.
                activity?.finish()
            }
        })

        arguments?.let {

            restaurant = it.getSerializable(Restaurant::class.java.name) as Restaurant
            // Nullable cast: with no detail, the adapter keeps whatever originalList it started
            // with.
            val restaurantDetail = it.getSerializable(RestaurantDetail::class.java.name) as RestaurantDetail?

            restaurantDetail?.let { detail ->
                adapter?.originalList = detail.productSection
            }

            requireView().findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher{
                override fun afterTextChanged(editable: Editable?) {
                    // Each edit filters the full list again, using the whole current text.
                    adapter?.getFilter()?.filter(editable.toString())
                }

                override fun beforeTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })

            // Focus moves to the search field so that typing can start at once.
            requireView().findViewById<EditText>(R.id.edit_search).requestFocus()

        }

    }

    private fun initRecycleView(){

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).isNestedScrollingEnabled = false
        // This fragment is the click listener, so a tapped product comes back through onClick.
        adapter = RestaurantDetailAdapter(this, true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    companion object {

        fun extras(restaurantDetail: RestaurantDetail): Bundle {
            return Bundle().apply {
                // The restaurant is taken from the detail itself, so the two entries always belong
                // together.
                putSerializable(Restaurant::class.java.name, restaurantDetail.restaurant)
                putSerializable(RestaurantDetail::class.java.name, restaurantDetail)
            }
        }

    }
}
