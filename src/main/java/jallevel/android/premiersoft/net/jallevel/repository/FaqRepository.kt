/*
 * Loads FAQ sections from a service built by ApiClient and converts the response with toModel on
 * Dispatchers.IO; the async block is awaited immediately, so fetch returns only after both steps
 * and rethrows any request failure.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.FaqSection
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IFaq
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class FaqRepository {
    suspend fun fetch(): ArrayList<FaqSection> = withContext(Dispatchers.IO) {
        val faq = async {
            val service = ApiClient.getClient().create(IFaq::class.java)
            val deferred = service.fetchAsync()
            val list = deferred.await()
            list.toModel()
        }
        faq.await()
    }
}
