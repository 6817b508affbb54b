/*
 * Fetches the highlight list through the service the shared client builds for the highlight
 * interface.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * coroutineScope waits for its async child, so the returned Deferred is already complete.
 */
suspend fun fetchHighlightAsync() = coroutineScope {
    async { ApiClient.getClient().create(IHighlight::class.java).getHighlightsAsync().await() }
}
