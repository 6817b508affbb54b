/*
 * Fetches restaurants filtered by the cuisines string, which goes to the restaurant service as
 * given.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * The returned Deferred's await yields at once, since the scope ends only after the request
 * finishes.
 */
suspend fun fetchRestaurantByCuisinesAsync(cuisines:String)  = coroutineScope {
    async{ApiClient.getClient().create(IRestaurants::class.java).getRestaurantsByCuisinesAsync(cuisines).await()}
}
