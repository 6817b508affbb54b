/*
 * Fetches the order pendencies through the order interface's service.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.IOrder
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun getPendenciesAsync() = coroutineScope {
    // Suspends until the response arrives, before the scope returns.
    async { ApiClient.getClient().create(IOrder::class.java).getOrderPendenciesAsync().await() }
}
