/*
 * Fetches one restaurant's detail by id from the restaurant service.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun fetchRestaurantDetailAsync(id: String) = coroutineScope {
    // A new service instance is created on every call.
    async { ApiClient.getClient().create(IRestaurants::class.java).getRestaurantDetailAsync(id).await() }
}
