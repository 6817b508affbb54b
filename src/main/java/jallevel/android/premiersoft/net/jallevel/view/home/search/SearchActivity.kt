/*
 * Runs a search screen with two fixed pages, restaurants at 0 and dishes at 1, shown in a pager
 * and switched by taps, with a divider under the active tab. onCreate builds the pager and
 * dividers, then subscribes to the view model's screenState. Each Init state wires the controls,
 * applies any Filter extra and starts the first fetch. Typed text is debounced before it reaches
 * the view model. Tapping filter fetches cuisines, WithResultCusines opens FilterActivity, and its
 * result comes back through onActivityResult as a re-fetch.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.util.NonSwipeableViewPager
import jallevel.android.premiersoft.net.jallevel.view.home.filter.FilterActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import java.util.Timer
import java.util.TimerTask

class SearchActivity : AppCompatActivity(), LifecycleOwner {

    companion object {
        /**
         * Key for a Filter, both in the extra that starts this screen and in the result read back
         * from the filter screen.
         */
        const val FILTER = "FILTER"
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }

        /**
         * Compared against the result code, not the request code, in onActivityResult.
         */
        const val REQUEST_FILTER = 10
    }

    private lateinit var viewModel: SearchViewModel

    /**
     * Pending debounce timer; it is set to null after its own task has delivered the text.
     */
    private var timer: Timer? = Timer()
    /**
     * Created while the activity is built on the main thread, so posted work runs on the main
     * thread.
     */
    private val handler = Handler()

    /**
     * Debounces typing: each call cancels the previous timer and schedules this text 1000 ms
     * later. For example, typing "pi" and then "piz" within a second cancels the "pi" task, so
     * only "piz" is sent, one second after the last keystroke.
     */
    private fun search(s: String) {
        timer?.cancel()//Terminates this timer,discarding any currently scheduled tasks.
        timer = Timer()
        // Keeps this call's timer so the task can tell whether a later call has replaced it.
        val scheduled = timer
        // TimerTask runs on the timer's own thread, so the view model call is posted back through
        // the handler.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        viewModel.onTextChanged(s)
                        // only its own timer: one made by a later keystroke must stay cancellable
                        if (timer === scheduled) timer = null
                    }
                })
            }
        }, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_search)
        findViewById<ImageView>(R.id.bt_close).setOnClickListener { finish() }
        findViewById<NonSwipeableViewPager>(R.id.view_pager).apply {
            adapter = AdapterViewPager(supportFragmentManager)
        }
        // Starting state matches page 0, the restaurants page.
        findViewById<View>(R.id.divider_restaurant).visibility = View.VISIBLE
        findViewById<View>(R.id.divider_dishes).visibility = View.GONE
        findViewById<NonSwipeableViewPager>(R.id.view_pager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {
                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    // Position 1 is the dishes page, as built by AdapterViewPager.
                    override fun onPageSelected(position: Int) {
                        if (position == 1) {
                            findViewById<View>(R.id.divider_restaurant).visibility = View.GONE
                            findViewById<View>(R.id.divider_dishes).visibility = View.VISIBLE
                        } else {

                            findViewById<View>(R.id.divider_restaurant).visibility = View.VISIBLE
                            findViewById<View>(R.id.divider_dishes).visibility = View.GONE
                        }
                    }

                })
        // Subscribing comes last, once the views exist, because the observer can receive a state
        // straight away.
        initViewModel()
    }

    private fun initView() {
        // start() adds no extra, so this applies only when a caller supplies a Filter under
        // FILTER.
        intent?.getSerializableExtra(FILTER)?.let {
            viewModel.reFetch(it as Filter)
        }
        findViewById<LinearLayout>(R.id.llDishes).setOnClickListener {
            viewModel.data.products
            // Changing the page also fires onPageSelected, which swaps the dividers.
            findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = 1
        }
        findViewById<LinearLayout>(R.id.llRestaurant).setOnClickListener {
            viewModel.data.restaurants
            findViewById<NonSwipeableViewPager>(R.id.view_pager).currentItem = 0
        }
        findViewById<ImageButton>(R.id.filter).setOnClickListener {
            // Only asks for cuisines; the filter screen opens later, when the WithResultCusines
            // state arrives.
            viewModel.fetchCusines()
        }
        findViewById<EditText>(R.id.edit_search).apply {
            addTextChangedListener(object : TextWatcher {
                // Runs after every edit, clearing included, so an empty string is also debounced
                // and sent.
                override fun afterTextChanged(s: Editable) {
                    search(s.toString())

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

            })
        }

    }

    private fun initViewModel() {
        // The provider returns the same view model for this activity across configuration changes;
        // addObserver lets it receive this activity's lifecycle events.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        lifecycle.addObserver(viewModel)
        viewModel.screenState.observe(this, Observer {
            changeScreenState(it)
        })
    }

    private fun changeScreenState(newState: GenericState) {
        when (newState) {
            GenericState.Init -> onInitScreen()
            GenericState.WithResult -> onWithResult()
            GenericState.WithResultCusines -> onWithResultCusines()
            GenericState.EnableButton -> onEnableButton()
            GenericState.DisableButton -> onDisableButton()
        }

    }

    /**
     * Only clickability changes here; the button's look is left as it is.
     */
    private fun onEnableButton() {
        findViewById<ImageButton>(R.id.filter).isClickable = true
    }

    private fun onDisableButton() {
        findViewById<ImageButton>(R.id.filter).isClickable = false
    }

    private fun onWithResultCusines() {
        // Passes the fetched cuisine list to FilterActivity; its result returns through
        // onActivityResult.
        FilterActivity.startForResult(this, viewModel.listCuisines)
    }


    /**
     * Wiring the views waits for the Init state and is followed by the first fetch.
     */
    private fun onInitScreen() {
        initView()
        viewModel.fetch()
    }

    private fun onWithResult() {


    }

    /**
     * Only the visible page's fragment is resumed; the other is held at the started state.
     */
    class AdapterViewPager(fm: androidx.fragment.app.FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            return if (position == 0) SearchRestaurantFragment.newInstance() else SearchDishesFragment.newInstance()
        }

        /**
         * The count is fixed at two, so getItem never sees a position above 1.
         */
        override fun getCount(): Int = 2

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A new Filter is read only when request 111 comes back with result code REQUEST_FILTER;
        // it keeps the text typed here. Any other result re-fetches with the view model's current
        // filter.
        if (requestCode == 111 && resultCode == REQUEST_FILTER) {
            val filter = data?.extras?.get(FILTER) as Filter
            viewModel.reFetch(filter.copy(search = viewModel.filter.search))
        } else {
            viewModel.reFetch(viewModel.filter)
        }
    }

}
