/*
 * Wraps remote credit-card and order calls as suspend functions; each moves to the IO dispatcher,
 * creates a service from ApiClient, awaits the call, and returns its result to the caller's
 * coroutine. The methods share no state, so they can be called in any order.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICreditCard
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IOrder
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SplitPendency
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CreditCardRepositoryKt {

/**
 * ApiClient turns the raw JSON string into a request body before register is called, and the
 * returned Message is the caller's only report of the outcome.
 */
suspend fun insert(jsonObject: String) : Message {
    return withContext(Dispatchers.IO) {
        async {
            val requestBody = ApiClient.parseToRequestBody(jsonObject)
            ApiClient.getClient().create(ICreditCard::class.java).register(requestBody).await()
        }
    }.await()
}

suspend fun fetch(): List<CreditCard> {
    return withContext(Dispatchers.IO) {
        async {
            ApiClient.getClient().create(ICreditCard::class.java).fetchAsync().await()
        }
    }.await()
}


/**
 * Only the card's id is sent, converted to text.
 */
suspend fun delete(creditCard : CreditCard) {
    return withContext(Dispatchers.IO) {
        async {
            ApiClient.getClient().create(ICreditCard::class.java).delete(creditCard.id.toString())
        }
    }.await()
}

/**
 * Both arguments go out as strings, so 150.5f and 3 become "150.5" and "3".
 */
suspend fun getSplit(sumTotal : Float,size : Int) : SplitPendency {
    return withContext(Dispatchers.IO){
        async {
            ApiClient
                .getClient()
                .create(IOrder::class.java)
                .getSplit(sumTotal.toString(), size.toString())
                .await()
        }
    }.await()
}

}
