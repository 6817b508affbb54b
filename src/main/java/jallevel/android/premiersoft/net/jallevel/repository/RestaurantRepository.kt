package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IRestaurants
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import org.json.JSONObject

/**
 * coroutineScope returns only after its async child finishes, so the returned Deferred is already
 * complete, and a failed request throws from this call rather than from await.
 */
suspend fun fetchCuisines(): Deferred<List<ICuisines.Cuisines>> = coroutineScope {
    async {
        ApiClient.getClient().create(ICuisines::class.java).getCuisinesAsync().await()
    }
}

suspend fun fetchHighlight(): Deferred<List<IHighlight.Highlight>> = coroutineScope {
    async {
        ApiClient.getClient().create(IHighlight::class.java).getHighlightsAsync().await()
    }
}

suspend fun fetch(): Deferred<List<Restaurant>> = coroutineScope {
    async {
        ApiClient.getClient().create(IRestaurants::class.java).getRestaurantsAsync().await()
    }
}

/**
 * Returns the toModel() conversion of the favorites response rather than the raw API result.
 */
suspend fun fetchFavorites() = coroutineScope {
    async {
        val result = ApiClient.getClient().create(IRestaurants::class.java).getRestaurantsFavoritesAsync().await()
        result.toModel()
    }
}

/**
 * Sends jsonObject serialized as a string in the request body.
 */
suspend fun favorite(jsonObject: JSONObject, id: String) = coroutineScope {
    // The request body is built before the request is started
    val requestBody = ApiClient.parseToRequestBody(jsonObject.toString())
    async {
        ApiClient.getClient().create(IRestaurants::class.java).favoriteAsync(id, requestBody).await()
    }
}
