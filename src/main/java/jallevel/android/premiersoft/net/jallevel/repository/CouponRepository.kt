/*
 * Loads coupons and applies one coupon by id through a service built from ApiClient, running on
 * Dispatchers.IO; both are suspend functions, so callers need a coroutine.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICoupom
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CouponRepository {
    /**
     * The async block is awaited at once, so fetch returns only after the request and the toModel
     * conversion finish, and a failed request rethrows here.
     */
    suspend fun fetch(): ArrayList<Coupon> = withContext(Dispatchers.IO) {
        val coupons = async {

            val service = ApiClient.getClient().create(ICoupom::class.java)
            val deferred = service.getCouponAsync()
            val result = deferred.await()
            result.toModel()
        }
        coupons.await()
    }

    suspend fun applyAsync(idCoupon: String): Message = withContext(Dispatchers.IO){
        val message = async {
            val service = ApiClient.getClient().create(ICoupom::class.java)
            val deferred = service.applyAsync(idCoupon)
            deferred.await()
        }
        message.await()
    }
}
