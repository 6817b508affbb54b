package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the view model through the given factory. A ParcelableViewModel then gets the screen's
 * bundle (an empty one when the screen was started without extras) and is told to load.
 */
class BundleAwareViewModelFactory(
    private val bundle: Bundle?,
    private val factory: ViewModelProvider.Factory
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = factory.create(modelClass)
        if (viewModel is ParcelableViewModel) {
            viewModel.onReceiveBundle(bundle ?: Bundle())
            viewModel.postReceiveBundle()
        }
        return viewModel
    }
}
