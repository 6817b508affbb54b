/*
 * Shows a restaurant's name and average score, asks the view model for that restaurant's ratings
 * and lists them, with the restaurant's reply under each rating that has one. onViewCreated reads
 * the restaurant from the arguments, fills the header, installs a RatingsAdapter and starts the
 * request by guid. The view model then pushes a state through screenState, and changeScreenState
 * routes it either to onShowResult, which hands viewModel.ratings to the adapter, or to
 * onShowError, which shows the server's message. The arguments bundle is expected to be built by
 * extras.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonParseException

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.MessageError
import jallevel.android.premiersoft.net.jallevel.model.Rating
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.showMessageDialog
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.restaurant.RestaurantViewModelKt

import retrofit2.HttpException

class RestaurantRatingFragment : Fragment() {

    /**
     * Created on first use, after the fragment is attached, and scoped to this fragment by
     * ViewModelProviders, so the same instance outlives configuration changes while the fragment
     * lives.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(RestaurantViewModelKt::class.java)
    }

    /**
     * Stays null until the arguments supply a restaurant; onShowResult uses a safe call, so a
     * result arriving with no adapter only updates the count and the progress bar.
     */
    var adapter: RatingsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restaurant_rating, container, false)
    }

    /**
     * Only RatingResult and Error are handled; any other GenericState value is ignored here.
     */
    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.RatingResult -> onShowResult()
            GenericState.Error -> onShowError()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Registered before viewModel.rating is called, so the state that the request emits
        // reaches changeScreenState.
        viewModel.screenState.observe(this, Observer {
            changeScreenState(it)
        })

        requireView().findViewById<RecyclerView>(R.id.recycler_view_rating).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_rating).isNestedScrollingEnabled = false

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }
        })

        arguments?.let {

            // The bundle must hold a Restaurant under its class name, as extras stores it; a
            // missing entry makes this cast throw.
            val restaurant = it.getSerializable(Restaurant::class.java.name) as Restaurant

            requireView().findViewById<TextView>(R.id.text_restaurant_name).text = restaurant.name
            requireView().findViewById<TextView>(R.id.text_rating).text = FormatHelper.formatFloat(restaurant.rating)
            // A null average draws an empty bar (0f), while the text is left to
            // FormatHelper.formatFloat.
            requireView().findViewById<RatingBar>(R.id.rating_bar).rating = restaurant.rating ?: 0f

            adapter = RatingsAdapter(restaurant)
            requireView().findViewById<RecyclerView>(R.id.recycler_view_rating).adapter = adapter

            // The ratings do not come back as a return value; they arrive later through
            // screenState.
            viewModel.rating(restaurant.guid)
        }

    }

    private fun onShowResult() {

        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        // Read from the view model rather than from the state, which only signals that the list is
        // ready.
        val ratings = viewModel.ratings

        adapter?.dataSource = ratings

        // The count is the size of the fetched list; for example, 12 ratings put 12 into the
        // total_ratings format string.
        requireView().findViewById<TextView>(R.id.text_total_ratings).text = getString(R.string.total_ratings, ratings.size)
    }

    private fun onShowError() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        // Only an HTTP failure that has a body leads to a dialog; any other throwable, or a
        // missing body, just hides the progress bar.
        val error = (viewModel.throwableError.value as? HttpException)?.response()?.errorBody()?.string()
        error?.let {
            val gsonService = Gson()
            // The error body is read as JSON into MessageError, and its displayMessage is what the
            // user sees; an empty or other body (a proxy's page) shows the HTTP error itself.
            val serviceError = try { gsonService.fromJson(it, MessageError::class.java) } catch (e: JsonParseException) { null }
            activity?.let { activity ->
                activity.showMessageDialog(serviceError?.displayMessage ?: viewModel.throwableError.value?.message.toString())
            }
        }
    }

    /**
     * Keeps the restaurant so that each row can put its name into the reply title.
     */
    class RatingsAdapter(var restaurant: Restaurant) : RecyclerView.Adapter<RatingsAdapter.RatingViewHolder>() {

        /**
         * Assigning a new list redraws every row through notifyDataSetChanged; changing the old
         * list in place sends no notification.
         */
        var dataSource: List<Rating> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }


        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RatingViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.listitem_rating, viewGroup, false)
            return RatingViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RatingViewHolder, position: Int) {
            viewHolder.bindView(dataSource[position], restaurant)
        }

        override fun getItemCount(): Int {
            return dataSource.size
        }

        class RatingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindView(rating: Rating, restaurant: Restaurant) {

                // A missing rate is drawn as 0 stars on the bar, while the text line receives the
                // raw nullable value.
                val rate = rating.rate ?: 0f

                // The reply panel appears only when the restaurant has answered; because rows are
                // reused, it is set both ways.
                if (rating.answer != null) {
                    itemView.findViewById<LinearLayout>(R.id.view_reply).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.view_reply).visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.text_user_name).text = rating.user?.name
                itemView.findViewById<TextView>(R.id.text_rating).text = FormatHelper.formatFloat(rating.rate)
                itemView.findViewById<RatingBar>(R.id.rating_bar_item).rating = rate
                itemView.findViewById<TextView>(R.id.text_rating_comment).text = rating.comment
                itemView.findViewById<TextView>(R.id.text_reply_title).text = itemView.context.getString(R.string.rating_reply_title, restaurant.name)
                itemView.findViewById<TextView>(R.id.text_reply_content).text = rating.answer

                if (!TextUtils.isEmpty(rating.comment)) {
                    itemView.findViewById<TextView>(R.id.text_rating_comment).visibility = View.VISIBLE
                }

                // createdAt is parsed from the server's format and formatted again for display.
                itemView.findViewById<TextView>(R.id.text_rating_date).text = FormatHelper.format(FormatHelper.parseFromServer(rating.createdAt))

            }
        }

    }

    companion object {

        /**
         * Pairs with onViewCreated, which reads the value back under the same key, the Restaurant
         * class name.
         */
        fun extras(restaurant: Restaurant) = Bundle().apply {
            putSerializable(Restaurant::class.java.name, restaurant)
        }

    }

}
