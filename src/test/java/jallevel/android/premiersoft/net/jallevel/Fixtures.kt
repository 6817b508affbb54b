package jallevel.android.premiersoft.net.jallevel

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import kotlinx.coroutines.runBlocking
import retrofit2.HttpException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

/** Preconditions for the tests, set up through the app's own repositories against the stand-in. */
object Fixtures {

    private val serial = AtomicInteger(100)

    /** Runs a repository call; a failure shows the stand-in's message. */
    fun <T> call(block: suspend () -> T): T = runBlocking {
        try {
            block()
        } catch (e: HttpException) {
            throw AssertionError("${e.code()}: ${e.response()?.errorBody()?.string()}")
        }
    }

    /** A new e-mail each time: the stand-in keeps its users for the whole run. */
    fun email(name: String = "cliente") = "$name.${serial.incrementAndGet()}@example.com"

    /** Logs in by e-mail code, completes the registration and keeps the token as the app does. */
    fun signIn(email: String = email(), firstName: String = "Ana", lastName: String = "Souza"): UserToken {
        val users = UserRepositoryKt()
        users.sendCodeToEmail(JSONObject().put("user", email)).awaitValue()
        val token = users.validateCode(JSONObject().put("user", email).put("pass", Backend.server.store().loginCode(email)))
            .awaitValue().data!!
        MainRepository.get().saveAuthentication(token)
        val document = "%011d".format(52998224725L + serial.incrementAndGet())
        call {
            users.registerAsync(JSONObject().put("firstName", firstName).put("lastName", lastName)
                .put("document", document).put("ddd", "47").put("number", "999887766").put("image", "")).await()
            MainRepository.get().saveUser(users.getUserData())
        }
        return MainRepository.get().authentication
    }

    /** Adds an address of a known CEP (the first one becomes the main address) and returns it. */
    fun addAddress(alias: String = "Casa", cep: String = "89010001", number: String = "100"): Address = call {
        val addresses = AddressRepositoryKt()
        addresses.insert(JSONObject().put("cep", cep).put("number", number).put("complement", "")
            .put("street", "Rua XV de Novembro").put("reference", "Perto da praça").put("alias", alias).put("uf", "SC").put("city", "Blumenau"))
        addresses.fetch().toModel().last()
    }

    /** A new bag of these products of the restaurant, one line each, as the item screen adds them. */
    fun fillBag(restaurantId: String, vararg productIds: Int) = call {
        val detail = RestaurantRepositoryKt().fetchRestaurantDetail(restaurantId)
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearCoupon()
        for (id in productIds) {
            val product = detail.menus.flatMap { it.items }.first { it.id == id }.copy(quantity = 1)
            SendOrderRepository.getSendOrder().items.add(SendOrderItems(product, detail.restaurant).create())
        }
        SendOrderRepository.setRestaurant(detail.restaurant)
    }

    /** Orders one product paid in cash on delivery, for the signed-in user. */
    fun placeCashOrder(address: Address, restaurantId: String = "2", itemId: String = "204", price: Float = 18f): OrderSucess =
        call {
            val body = JSONObject()
                .put("items", org.json.JSONArray().put(JSONObject().put("itemId", itemId).put("quantity", 1)
                    .put("finalPrice", price.toDouble()).put("itemAdd", org.json.JSONArray())))
                .put("friendsId", org.json.JSONArray())
                .put("payment", JSONObject().put("method", "cash").put("changeFor", 0.0))
                .put("restaurantId", restaurantId).put("addressId", address.id).put("couponId", "")
            OrderRepositoryKt().create(restaurantId, body.toString())
        }
}
