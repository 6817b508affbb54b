/*
 * Declares the restaurant REST calls (listing, cuisine filter, search, detail, ratings and
 * favoriting) that Retrofit turns into HTTP requests. Each method returns a Deferred, so callers
 * await it inside a coroutine, and the Retrofit instance needs a call adapter that produces
 * Deferred. Paths have no leading slash, so they resolve under the base URL's own path.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.RatingRestaurant
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.RestaurantFavoriteModel
import jallevel.android.premiersoft.net.jallevel.model.Search
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface IRestaurants {

    @GET("restaurants")
    fun getRestaurantsAsync(): Deferred<List<Restaurant>>

    /**
     * Same endpoint as the full list, narrowed by a query parameter; cuisine "pizza" requests
     * restaurants?cuisine=pizza.
     */
    @GET("restaurants")
    fun getRestaurantsByCuisinesAsync(@Query("cuisine") cuisine: String): Deferred<List<Restaurant>>

    @GET("restaurants/favorites")
    fun getRestaurantsFavoritesAsync(): Deferred<RestaurantFavoriteModel>

    /**
     * All five parameters are non-null Strings, so every filter is always sent; an empty string
     * still appears, as in searchBy=.
     */
    @GET("restaurants/search")
    fun getRestaurantsBySearchAsync( @Query("orderBy") orderBy: String,
                                    @Query("searchBy") searchBy: String,
                                    @Query("deliveryTime") deliveryTime: String,
                                    @Query("deliveryFee") deliveryFee: String,
                                    @Query("cuisines") cuisines: String
    ): Deferred<Search>

    /**
     * Retrofit encodes id as one path segment, so an id of "a/b" becomes restaurants/a%2Fb.
     */
    @GET("restaurants/{id}")
    fun getRestaurantDetailAsync(@Path("id") id: String): Deferred<RestaurantDetail>

    @GET("restaurants/{id}/ratings")
    fun getRatingsAsync(@Path("id") id: String): Deferred<RatingRestaurant>

    /**
     * The caller builds the RequestBody, including its media type, and Retrofit sends it unchanged
     * as the PATCH body.
     */
    @PATCH("restaurants/{id}/favorite")
    fun favoriteAsync(@Path("id") id: String, @Body requestBody: RequestBody): Deferred<Message>

}
