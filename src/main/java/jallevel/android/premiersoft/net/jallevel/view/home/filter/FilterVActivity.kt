/*
 * Shows the filter layout and reacts to the FilterState values published by FilterViewModel.
 * onCreate inflates the layout and then creates the view model. The view model is also registered
 * on the activity lifecycle, and its screenState is observed. Each state is sent to its own
 * handler. On Init, the status bar is painted white and the clear-filter button is wired to the
 * view model.
 */
package jallevel.android.premiersoft.net.jallevel.view.home.filter

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.chenglei1986.statusbar.StatusBarColorManager

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.view.states.FilterState
import jallevel.android.premiersoft.net.jallevel.viewmodel.FilterViewModel

class FilterVActivity : AppCompatActivity(), LifecycleOwner {

    private lateinit var viewModel : FilterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before the view model is observed, because the Init handler
        // looks up bt_clean_filter in it.
        setContentView(R.layout.fragment_filter)
        initViewModel();

    }

    private fun initViewModel() {
        // The view model comes from ViewModelProviders scoped to this activity, so it outlives
        // configuration changes. Adding it as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        viewModel = ViewModelProviders.of(this).get(FilterViewModel::class.java)

        lifecycle.addObserver(viewModel)

        //Create an Observer
        val screenStateObserver = object : Observer<FilterState> {
            override fun onChanged(t: FilterState?) {
                changeScreenState(t!!)
            }

        }

        // Updates arrive only while the activity is started, and the observer is removed when the
        // activity is destroyed.
        viewModel.screenState.observe(this, screenStateObserver)
    }


    /**
     * Each of the four FilterState values has its own handler.
     */
    private fun changeScreenState(newState : FilterState) {
        when (newState) {
            FilterState.Init -> onInitScreen()
            FilterState.Load -> onLoad()
            FilterState.WithResult -> onShowResult()
            FilterState.Error -> onShowError()
        }
    }

    private fun onShowError() {
        TODO("not implemented")
    }

    private fun onShowResult() {
        TODO("not implemented")
    }

    private fun onLoad() {
        TODO("not implemented")
    }

    private fun onInitScreen() {
        // StatusBarColorManager is built on this activity, sets the status bar colour to white,
        // and then turns on its light status-bar mode.
        val statusBar = StatusBarColorManager(this)
        statusBar.setStatusBarColor(Color.WHITE, false, false)
        statusBar.setLightStatusBar(true)
        initAdapters()
        val cleanFilter = findViewById<Button>(R.id.bt_clean_filter)
        // A click changes no views here: it only calls clearFilter on the view model.
        cleanFilter.setOnClickListener (object :View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel.clearFilter()
            }

        })
    }

    private fun initAdapters() {

    }
}
