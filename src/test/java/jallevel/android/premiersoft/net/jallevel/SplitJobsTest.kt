/*
 * Exercises splitting an order's bill among friends: the organiser adds friends by typing e-mails
 * or picking them from a saved history, the app checks each friend and the minimum share, and a
 * friend later pays their part from a pendency that Home finds. Each test starts Backend, signs
 * users in through Fixtures, puts a bag into SendOrderRepository the way the menu would, and
 * launches the payment or friend screen by name. Results are checked in the server's stored orders
 * and pendencies, in the screens' texts and dialogs, and in the view models. The bag and delivery
 * address are cleared after each test.
 */
package jallevel.android.premiersoft.net.jallevel

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.HistoricEmail
import jallevel.android.premiersoft.net.jallevel.model.Shipment
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.repository.CreditCardRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.view.payment.PaymentFinishOrderActivity
import jallevel.android.premiersoft.net.jallevel.view.payment.SplitMePaymentActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.ChoicePaymentViewModel
import jallevel.android.premiersoft.net.jallevel.viewmodel.FriendViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SplitJobsTest {

    @Before
    fun start() {
        Backend.start()
    }

    /** The bag is kept in static fields: the next test starts with it empty. */
    @After
    fun emptyTheBag() {
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearAddressDelivery()
    }

    /**
     * Registers a card for whoever is signed in at that moment, then returns the same token, so it
     * must run right after that user's sign-in.
     */
    private fun withCard(user: UserToken) = user.also {
        Fixtures.call {
            CreditCardRepositoryKt().insert(JSONObject().put("holderName", "Titular").put("cardNumber", "4111111111111111")
                .put("dueDate", "12/30").put("cvv", "123").toString())
        }
    }

    /** The bag as the menu leaves it: Burger do Vale's fries (x [fries]) and, if [shake], a milk-shake. */
    private fun fillBag(address: Address, fries: Int = 2, shake: Boolean = true) = Fixtures.call {
        // Restaurant 2's detail is fetched as the menu fetches it, and items 204 and 205 are
        // picked from all of its menus.
        val detail = RestaurantRepositoryKt().fetchRestaurantDetail("2")
        val products = detail.menus.flatMap { it.items }.filter { it.id == 204 || (shake && it.id == 205) }
        // The quantity is set on the product before SendOrderItems wraps it, so the bag line
        // carries the count.
        val items = products.map { it.quantity = if (it.id == 204) fries else 1; SendOrderItems(it, detail.restaurant).create() }
        SendOrderRepository.redoOrder(detail.restaurant, ArrayList(items))
        // The delivery address and a default Shipment go into the same repository, which
        // emptyTheBag clears after the test.
        SendOrderRepository.setAddressDelivery(address)
        SendOrderRepository.setShipment(Shipment())
    }

    /** Two fries at Burger do Vale (R$ 36,00), split with [friends], the organiser paying cash. */
    private fun splitOrder(address: Address, vararg friends: UserToken) = Fixtures.call {
        // The order is created through the repository, not the screens; the body names the address
        // by id, the fries as item 204 with no extras, and each friend's user id in friendsId.
        val body = JSONObject().put("payment", JSONObject().put("method", "cash")).put("addressId", address.id)
            .put("items", JSONArray().put(JSONObject().put("itemId", "204").put("quantity", 2).put("itemAdd", JSONArray())))
            .put("friendsId", JSONArray(friends.map { it.user!!.id }))
        OrderRepositoryKt().create("2", body.toString())
    }

    /**
     * Fills one friend row: the row index picks both the field tapped and the field typed into, so
     * with several rows only that row changes.
     */
    private fun typeFriend(app: AppDriver, row: Int, email: String) {
        app.clickRow("recycler_view", row, "etUser")
        app.type("etUser", email, app.row("recycler_view", row))
        // the field loses focus (the user's own e-mail is tapped): the row is checked
        app.click("etUser")
    }

    /**
     * Formats a value as the app does, so expected texts follow its currency format.
     */
    private fun price(value: Float) = FormatHelper.formatPrice(value)

    /**
     * Message of the newest dialog; fails if none is open.
     */
    private fun lastMessage(app: AppDriver) = app.dialogs().last().findViewById<android.widget.TextView>(R.id.tvMsg).text.toString()

    @Test
    fun theOrganiserSplitsTheBillWithAFriendTypedAndOneFromTheHistory() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno")
        val carla = Fixtures.signIn(Fixtures.email("carla"), "Carla")
        withCard(Fixtures.signIn(firstName = "Ana"))
        fillBag(Fixtures.addAddress())
        // The history holds one e-mail, so row 0 of the history chooser is that friend.
        MainRepository.get().saveHistoricEmail(HistoricEmail(arrayListOf(carla.user!!.email!!)))

        val app = AppDriver().launch(".view.payment.ChoicePaymentActivity")
        // rlByFriend starts the split behind a dialog dismissed with OK.
        app.click("rlByFriend").dialog("OK")
        app.click("tv_add_more_items").dialog("Digitar e-mail")
        typeFriend(app, 0, bruno.user!!.email!!)
        app.click("tv_add_more_items").dialog("Escolher do histórico")
        // Picking from the history adds row 1, which typeFriend then checks with the same e-mail.
        app.clickRow("recycler_view", 0)
        typeFriend(app, 1, carla.user!!.email!!)
        app.click("rlContinue")
        // The organiser's share of the bag among three people, shown rounded as 17,33.
        assertTrue(app.waitFor { app.text("text_total_amount_items_order") == price(17.33f) })
        assertEquals("Continuar", app.text("text_total_items_order"))
        // The first payment option is chosen and the order confirmed.
        app.clickRow("recycler_view", 0).click("rlContinue").dialog("Confirmar pedido")

        assertTrue(app.waitFor { app.top is PaymentFinishOrderActivity })
        val order = Backend.server.store().snapshot()["orders"].asJsonArray.last().asJsonObject
        // Friends are stored in the order they were added.
        assertEquals("[\"${bruno.user!!.id}\",\"${carla.user!!.id}\"]", order["friendsId"].toString())
        // The order starts at status 1; aFriendPays... expects it to leave 1 once the friend's
        // share is paid.
        assertEquals("1", order["status"].asString)
        assertEquals(17.33, order["payment"].asJsonObject["amount"].asDouble, 0.001)
        // Typed friends are added to the saved history.
        assertTrue(MainRepository.get().historicEmail.email.contains(bruno.user!!.email))
    }

    @Test
    fun theHistoryOpenWhenTheScreenTurnsClosesAndPicksAFriendWhenOpenedAgain() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno").user!!.email!!
        Fixtures.signIn(firstName = "Ana")
        fillBag(Fixtures.addAddress())
        MainRepository.get().saveHistoricEmail(HistoricEmail(arrayListOf(bruno)))

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        app.click("tv_add_more_items").dialog("Escolher do histórico")
        // Rotating while the history chooser is open must not bring it back.
        app.rotate()
        assertTrue(app.dialogs().isEmpty())
        // Opened again after the turn, the chooser still fills row 0 with the picked e-mail.
        app.click("tv_add_more_items").dialog("Escolher do histórico").clickRow("recycler_view", 0)
        assertEquals(bruno, app.row("recycler_view", 0).findViewById<android.widget.TextView>(R.id.etUser).text.toString())
    }

    @Test
    fun aLongListOfFriendsKeepsEachRowsOwnEMailWhenScrolled() {
        // Each call to Fixtures.email is expected to give a new address, since a repeated friend
        // is refused, as anUnknownOrRepeatedFriendIsRefused shows.
        val friends = (1..8).map { Fixtures.signIn(Fixtures.email("amigo"), "Amigo").user!!.email!! }
        Fixtures.signIn(firstName = "Ana")
        // Six fries at 18,00 make 108,00, which keeps each of the nine shares (eight friends and
        // the organiser) at 12,00 or more, above the ten-reais minimum even without the shake.
        fillBag(Fixtures.addAddress(), fries = 6)

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        friends.forEachIndexed { row, email -> app.click("tv_add_more_items"); typeFriend(app, row, email) }
        // The field of a row's holder, looked up after that row is brought into view.
        fun field(row: Int) = app.view("etUser", app.row("recycler_view", row)) as TextView
        // down to the last row, up to the first and down again: rows get holders other rows had
        fun scroll(last: Int) = (listOf(last) + (last downTo 0) + (0..last)).forEach { field(it) }
        scroll(7)
        friends.forEachIndexed { row, email -> assertEquals(email, field(row).text.toString()) }
        // The last row's field stays editable after its holder is rebound.
        assertTrue(field(7).isEnabled)

        // a new empty row shows no other row's e-mail
        app.click("tv_add_more_items")
        scroll(8)
        assertEquals("", field(8).text.toString())
    }

    @Test
    fun aFriendPaysTheirShareFromThePendencyHomeFinds() {
        val bruno = withCard(Fixtures.signIn(Fixtures.email("bruno"), "Bruno"))
        Fixtures.signIn(firstName = "Ana")
        // The organiser creates the split with the friend, then the session switches to the friend
        // and the bag is emptied, so Home opens with no bag and finds the pendency.
        splitOrder(Fixtures.addAddress(number = "321"), bruno)
        MainRepository.get().saveAuthentication(bruno)
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearAddressDelivery()

        val app = AppDriver().launch()
        // Home finds the pendency after launch and opens the share's payment screen; the wait
        // allows up to 10 000 ms.
        assertTrue(app.waitFor(10_000) { app.top is SplitMePaymentActivity })
        assertEquals("Total do pedido: " + price(36f), app.text("text_total"))
        // Two people split the 36,00 order, so the share is 18,00.
        assertEquals(price(18f), app.text("text_order_split"))
        app.click("bt_continue").clickRow("recycler_view", 0)
        assertEquals(price(18f), app.text("text_total_amount_items_order"))
        app.click("rlContinue")
        // The address shown is the one the order was created with, recognised by its number 321.
        assertTrue(app.text("text_address").startsWith("Rua XV de Novembro, 321"))
        app.dialog("Confirmar pedido")

        assertTrue(app.waitFor { app.top is PaymentFinishOrderActivity })
        val store = Backend.server.store().snapshot()
        val pendency = store["pendencies"].asJsonArray.last().asJsonObject
        // The pendency is stored as paid, and the order it points to has left status 1.
        assertTrue(pendency["paid"].asBoolean)
        val order = store["orders"].asJsonArray.map { it.asJsonObject }.first { it["id"] == pendency["orderId"] }
        assertFalse(order["status"].asString == "1")
    }

    @Test
    fun anUnknownOrRepeatedFriendIsRefused() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno")
        Fixtures.signIn(firstName = "Ana")
        fillBag(Fixtures.addAddress())

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        app.click("tv_add_more_items")
        // An e-mail with no account is refused with a not-found message.
        typeFriend(app, 0, "ninguem@example.com")
        assertEquals("Usuário não encontrado.", lastMessage(app))
        app.dialog("OK")
        typeFriend(app, 0, bruno.user!!.email!!)
        app.click("tv_add_more_items")
        typeFriend(app, 1, bruno.user!!.email!!)
        assertEquals("Esse usuário já foi adicionado!", lastMessage(app))
        // While a repeated row is present, continuing is disabled.
        assertFalse(app.view("rlContinue").isEnabled)
        // the repeated row goes, the friend stays
        app.dialog("OK").clickRow("recycler_view", 1, "imgDelete")
        assertTrue(app.view("rlContinue").isEnabled)
        // Only the first friend's row is left.
        assertEquals(1, (app.view("recycler_view") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aShareUnderTenReaisAddsNoFriendAndAFailedSplitSaysWhy() {
        Fixtures.signIn(firstName = "Ana")
        // One portion of fries, 18,00, split between two would give 9,00 each, under the ten-reais
        // minimum, so adding a friend is refused.
        fillBag(Fixtures.addAddress(), fries = 1, shake = false)

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        app.click("tv_add_more_items")
        assertTrue(lastMessage(app).contains("valor mínimo por pessoa é R$10,00"))
        app.dialog("OK")
        // With the session cleared, the next add shows one dialog, about the expired session, and
        // still adds no row.
        MainRepository.get().clearAuthentication()
        app.click("tv_add_more_items")
        assertEquals(1, app.dialogs().size)
        assertEquals("Sessão expirada. Faça login novamente.", lastMessage(app))
        assertEquals(0, (app.view("recycler_view") as androidx.recyclerview.widget.RecyclerView).adapter!!.itemCount)
    }

    @Test
    fun aFriendTypedInARowFillsThatRowAlone() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno")
        val carla = Fixtures.signIn(Fixtures.email("carla"), "Carla")
        Fixtures.signIn(firstName = "Ana")
        fillBag(Fixtures.addAddress())

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        app.click("tv_add_more_items")
        typeFriend(app, 0, bruno.user!!.email!!)
        // a second row, then the first one deleted: a third row leaves two empty ones
        app.click("tv_add_more_items").clickRow("recycler_view", 0, "imgDelete")
        app.click("tv_add_more_items")
        typeFriend(app, 1, carla.user!!.email!!)
        // The view model's list is read directly: the first entry keeps an empty user id, and only
        // row 1 holds the typed friend.
        val friends = ViewModelProviders.of(app.top as FragmentActivity)[FriendViewModel::class.java].listFriends
        assertEquals(listOf("", carla.user!!.id), friends.map { it.user?.id })
    }

    @Test
    fun withoutNetworkAShareOrAFriendsCheckReportsTheFailure() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno")
        Fixtures.signIn(firstName = "Ana")
        fillBag(Fixtures.addAddress())

        val app = AppDriver().launch(".view.payment.FriendActivity").dialog("OK")
        // Only the add runs offline; its share check needs the server, so the connection failure
        // is reported.
        Backend.offline { app.click("tv_add_more_items") }
        assertTrue(lastMessage(app).startsWith("Failed to connect"))
        // Back online, a row is added, and only the friend check then runs offline.
        app.dialog("OK").click("tv_add_more_items")
        Backend.offline { typeFriend(app, 0, bruno.user!!.email!!) }
        assertTrue(lastMessage(app).startsWith("Failed to connect"))
    }

    @Test
    fun aRefusedPaymentOfAShareGivesTheServersMessage() {
        val bruno = Fixtures.signIn(Fixtures.email("bruno"), "Bruno")
        Fixtures.signIn(firstName = "Ana")
        splitOrder(Fixtures.addAddress(), bruno)
        MainRepository.get().saveAuthentication(bruno)
        val pendency = Backend.server.store().snapshot()["pendencies"].asJsonArray.last().asJsonObject["id"].asString

        // The view model is used without a screen, and pay is called with a card id the server
        // refuses.
        val viewModel = ChoicePaymentViewModel(RuntimeEnvironment.getApplication())
        viewModel.pay(pendency, 987654)
        // Polls for up to ten seconds, idling the paused main looper so work queued on the main
        // thread runs, until the state turns Error.
        val end = System.currentTimeMillis() + 10_000
        while (viewModel.screenState.value != GenericState.Error && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The error carries the server's message.
        assertEquals("Selecione um cartão cadastrado.", viewModel.throwableError.value!!.message)
    }
}
