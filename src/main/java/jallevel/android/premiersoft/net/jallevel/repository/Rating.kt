/*
 * Fetches the ratings for the restaurant with the given id.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun ratingAsync(id: String) = coroutineScope {
    // Cancelling the caller also cancels this child request, since it runs inside coroutineScope.
    async { ApiClient.getClient().create(IRestaurants::class.java).getRatingsAsync(id).await() }
}
