/*
 * Fetches one highlight's detail, passing the identifier to the service unchanged.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun fetchHighlightDetailAsync(highlightID : String) = coroutineScope {
    // If the request fails, coroutineScope rethrows the error here rather than storing it in the
    // Deferred.
    async { ApiClient.getClient().create(IHighlight::class.java).getHighlightDetailAsync(highlightID).await() }
}
