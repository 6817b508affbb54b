/*
 * These suspend functions fetch, search and mark favourite restaurant data. Each top-level
 * function opens a coroutineScope, starts one async call on a service that ApiClient builds for a
 * given interface, and returns the Deferred. Because coroutineScope waits for its child, the call
 * has already finished when the Deferred is returned. A failed call is rethrown from
 * coroutineScope, not from a later await. RestaurantRepositoryKt runs each matching builder on
 * Dispatchers.IO and awaits the result, so callers get plain values. The JvmName annotation sets
 * the class name Java sees for the top-level functions.
 */
@file:JvmName("RestaurantRepositoryAsync")

package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.RatingRestaurant
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.Search
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun fetchCuisinesAsync(): Deferred<List<ICuisines.Cuisines>> = coroutineScope {
    async {
        ApiClient.getClient().create(ICuisines::class.java).getCuisinesAsync().await()
    }
}

suspend fun fetchAsync(): Deferred<List<Restaurant>> = coroutineScope {
    async {
        ApiClient.getClient().create(IRestaurants::class.java).getRestaurantsAsync().await()
    }
}

suspend fun fetchFavoritesAsync() = coroutineScope {
    async {
        // The raw favourites response is converted with toModel inside the async block, so the
        // Deferred holds the converted result.
        val result = ApiClient.getClient().create(IRestaurants::class.java).getRestaurantsFavoritesAsync().await()
        result.toModel()
    }
}

suspend fun favoriteAsync(jsonObject: JSONObject, id: String) = coroutineScope {
    // The request body is built before the request is started
    val requestBody = ApiClient.parseToRequestBody(jsonObject.toString())
    // The service takes the id first and the body second, which is the reverse of this function's
    // own parameter order.
    async {
        ApiClient.getClient().create(IRestaurants::class.java).favoriteAsync(id, requestBody).await()
    }
}

suspend fun searchAsync(filter: Filter): Deferred<Search> = coroutineScope {
    // An empty cuisine list is sent as an empty string rather than "[]"
    var cousines = ""
    if (filter.cusines.size > 0)
        cousines = filter.cusines.toString()

    async {
        // The delivery time and delivery fee are sent as their toString text, and cousines is
        // either empty or the toString of the non-empty cuisine collection.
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

class RestaurantRepositoryKt {

/**
 * Each method leaves withContext holding a Deferred that is already complete, so await returns the
 * stored value without suspending.
 */
suspend fun fetchHighlight(): List<IHighlight.Highlight> =
        withContext(Dispatchers.IO) { fetchHighlightAsync() }.await()

suspend fun fetchHighlightDetail(highlightID: String): List<Product> =
        withContext(Dispatchers.IO) { fetchHighlightDetailAsync(highlightID) }.await()

suspend fun fetchCuisines(): List<ICuisines.Cuisines> =
        withContext(Dispatchers.IO) { fetchCuisinesAsync() }.await()

suspend fun fetchFavorites(): List<Restaurant> =
        withContext(Dispatchers.IO) { fetchFavoritesAsync() }.await()

suspend fun fetchRestaurantDetail(id: String): RestaurantDetail =
        withContext(Dispatchers.IO) { fetchRestaurantDetailAsync(id) }.await()

suspend fun fetch(): List<Restaurant> =
        withContext(Dispatchers.IO) { fetchAsync() }.await()

suspend fun getPendencies(): OrderPendency =
        withContext(Dispatchers.IO) { getPendenciesAsync() }.await()

/**
 * The arguments are passed to favoriteAsync as (jsonObject, id), which is the reverse of this
 * method's order, so the id still reaches the service as its first argument.
 */
suspend fun favorite(id:String, jsonObject: JSONObject): Message =
        withContext(Dispatchers.IO) { favoriteAsync(jsonObject, id) }.await()

suspend fun rating(id: String): RatingRestaurant =
        withContext(Dispatchers.IO) { ratingAsync(id) }.await()

suspend fun search(filter: Filter): Search =
        withContext(Dispatchers.IO) { searchAsync(filter) }.await()

suspend fun fetchRestaurantByCuisines(cuisines: String): List<Restaurant> =
        withContext(Dispatchers.IO) { fetchRestaurantByCuisinesAsync(cuisines) }.await()
}
