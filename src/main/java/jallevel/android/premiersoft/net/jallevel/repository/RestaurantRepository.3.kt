package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Filter
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.RatingRestaurant
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.Search
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Only the Async call runs inside withContext on Dispatchers.IO; the await comes after the block
 * returns, so the wait happens in the caller's context. Every fetch below follows this same
 * pattern, so keep the await outside withContext when editing any of them.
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
 * The public order is id then JSON, but favoriteAsync takes JSON then id; keep this swap if either
 * signature changes.
 */
suspend fun favorite(id:String, jsonObject: JSONObject): Message =
        withContext(Dispatchers.IO) { favoriteAsync(jsonObject, id) }.await()

suspend fun rating(id: String): RatingRestaurant =
        withContext(Dispatchers.IO) { ratingAsync(id) }.await()

suspend fun search(filter: Filter): Search =
        withContext(Dispatchers.IO) { searchAsync(filter) }.await()

suspend fun fetchRestaurantByCuisines(cuisines: String): List<Restaurant> =
        withContext(Dispatchers.IO) { fetchRestaurantByCuisinesAsync(cuisines) }.await()
