package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * coroutineScope waits for the async child, so the returned Deferred is already complete and a
 * failed request is thrown from search itself.
 */
suspend fun search(filter: Filter): Deferred<*> = coroutineScope {
    // An empty cuisine list is sent as an empty string rather than "[]"
    var cousines = ""
    if (filter.cusines.size > 0)
        cousines = filter.cusines.toString()

    async {
        ApiClient.getClient().create(IRestaurants::class.java)
            .getRestaurantsBySearchAsync(
                filter.orderBy,
                filter.search,
                filter.deliveryTime.toString(),
                filter.deliveryFee.toString(),
                cousines
            ).await()
    }
}
