/*
 * Hosts SearchDishesFragment and drives a SearchViewModel through GenericState screen states.
 * Callers open it through start(), which passes a highlight id as an extra. onCreate stores that
 * id, adds the fragment, and then subscribes to the view model's screenState. When the state
 * becomes Init, the stored id is used to ask the view model for the highlight detail. Any state
 * not handled is only logged.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.view.home.search.SearchDishesFragment
import jallevel.android.premiersoft.net.jallevel.view.home.search.SearchViewModel
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

class DishesActivity : AppCompatActivity() {

    private lateinit var viewModel: SearchViewModel

    private val TAG = DishesActivity::class.java.simpleName

    /**
     * Stays empty when the intent carries no highlight id, and an empty id is then passed to
     * fetchHighlightDetail.
     */
    private var highlightID = ""

    companion object {
        const val EXTRA_HIGHLIGHT_ID = "EXTRA_HIGHLIGHT_ID"
        /**
         * Puts highlightID under EXTRA_HIGHLIGHT_ID, where onCreate reads it back.
         */
        fun start(context: Context, highlightID : String) {
            val intent = Intent(context, DishesActivity::class.java).apply {
                putExtra(EXTRA_HIGHLIGHT_ID, highlightID)
            }

            context.startActivity(intent)
        }
    }

    private fun initViewModel() {
        // ViewModelProviders scopes the view model to this activity, so it keeps the same instance
        // across configuration changes.
        viewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        // Registering the view model as a lifecycle observer lets it react to this activity's
        // lifecycle events.
        lifecycle.addObserver(viewModel)

        //Create an Observer
        val screenStateObserver = object : Observer<GenericState> {
            override fun onChanged(t: GenericState?) {
                changeScreenState(t)
            }
        }
        // Binding to this activity means changes are delivered only while it is started, and the
        // observer is removed when it is destroyed.
        viewModel.screenState.observe(this, screenStateObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)

        // getStringExtra returns null if the extra is missing, so the id falls back to an empty
        // string.
        highlightID = intent.getStringExtra(EXTRA_HIGHLIGHT_ID) ?: ""

        supportFragmentManager.apply {
            beginTransaction()
                .add(R.id.content, SearchDishesFragment.newInstance())
                .commit()
        }

        // highlightID is set before the observer is attached, so the Init handler always has the
        // id from the intent.
        initViewModel()
    }

    private fun onInitScreen () {
        viewModel.fetchHighlightDetail(highlightID)
    }

    private fun onWithResultHighlightDetail () {

    }

    /**
     * A null state, or any state other than Init and WithResultHighlightDetail, falls to the
     * warning log.
     */
    private fun changeScreenState(screenState: GenericState?) {
        when (screenState) {
            GenericState.Init -> onInitScreen()
            GenericState.WithResultHighlightDetail -> onWithResultHighlightDetail()
            else -> {Log.w(TAG, "Unknown screen state")}
        }
    }
}
