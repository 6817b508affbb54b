/*
 * Wraps the order endpoints of the remote API in suspend functions that run on the IO dispatcher.
 * Each method asks ApiClient for a client, creates an IOrder service from it, awaits that call's
 * Deferred and returns the result. Only fetch converts the response with toModel, and the other
 * methods return the API types directly.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Count
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IOrder
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class OrderRepositoryKt {

    /**
     * Awaits the raw order response and maps it to a List of Order via the toModel extension.
     */
    suspend fun fetch() : List<Order> {
        return withContext(Dispatchers.IO) {
            // withContext waits for this async child to finish before returning its Deferred, so
            // the outer await gets a finished value and any failure is thrown from withContext.
            async {
                val ordersAsync = ApiClient
                    .getClient()
                    .create(IOrder::class.java)
                    .getOrdersAsync()
                ordersAsync.await().toModel()
            }
        }.await()
    }

    suspend fun create(restaurantId: String, jsonObject: String): OrderSucess {
        return withContext(Dispatchers.IO) {
            async {
                // The caller's JSON string is turned into a request body unchanged, without being
                // checked here.
                val requestBody = ApiClient.parseToRequestBody(jsonObject)
                ApiClient
                        .getClient()
                        .create(IOrder::class.java)
                        .create(restaurantId, requestBody)
                        .await()
            }
        }.await()
    }

    suspend fun rating(restaurantId: String, orderId: String, jsonObject: String): Message {
        return withContext(Dispatchers.IO) {
            async {
                val requestBody = ApiClient.parseToRequestBody(jsonObject)
                ApiClient
                        .getClient()
                        .create(IOrder::class.java)
                        .rating(restaurantId, orderId, requestBody)
                        .await()
            }
        }.await()
    }

    /**
     * Unlike create and rating, payment is addressed by order id alone, with no restaurant id.
     */
    suspend fun pay(orderId: String, jsonObject: String): OrderSucess {
        return withContext(Dispatchers.IO) {
            async {
                val requestBody = ApiClient.parseToRequestBody(jsonObject)
                ApiClient
                        .getClient()
                        .create(IOrder::class.java)
                        .pay(orderId, requestBody)
                        .await()
            }
        }.await()
    }

    /**
     * Returns the API's Count as is, with no mapping.
     */
    suspend fun getPendingCountOrders(): Count {
        return withContext(Dispatchers.IO) {
            async {
                ApiClient
                    .getClient()
                    .create(IOrder::class.java)
                    .getPendingCountOrders()
                    .await()
            }
        }.await()
    }
}
