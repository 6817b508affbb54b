/*
 * Tests the order history, order details and rating screens under Robolectric, running the real
 * activities against the in-process Backend. Each test signs users in and places orders through
 * Fixtures and OrderRepositoryKt, then launches screens with AppDriver and checks rows, texts,
 * colours, dialogs and the backend store. Orders move from the order helper into the store;
 * deliverMyOrders rewinds their statusSince by reflection so they read as delivered;
 * deliveredOrder fetches one back as the Order the details screen is handed. The @Before step must
 * run before any fixture call, and the @After step resets SendOrderRepository so a test that fills
 * the bag leaves nothing behind.
 */
package jallevel.android.premiersoft.net.jallevel

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonArray
import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.EnumOrderStatus
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.OrderRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper
import jallevel.android.premiersoft.net.jallevel.util.addOrder
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.order.OrderDetailsActivity
import jallevel.android.premiersoft.net.jallevel.view.order.OrdersActivity
import jallevel.android.premiersoft.net.jallevel.view.rating.RatingActivity
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.OrdersViewModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode

/**
 * With the main looper paused, results posted to the UI thread do not appear at once, which is why
 * the tests poll with waitFor instead of asserting straight after a click.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class OrderJobsTest {

    @Before
    fun start() {
        // Runs before every test, so each fixture and repository call has a backend to reach.
        Backend.start()
    }

    /** The bag is kept in static fields: the next test starts with it empty. */
    @After
    fun emptyTheBag() {
        // The redo test fills the bag with an order's line; clearing both the items and the chosen
        // delivery address keeps that out of the next test.
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearAddressDelivery()
    }

    /** Two spaghetti bolonhesa "sem queijo" at Cantina da Nonna (R$ 80,00 + R$ 12,00), cash, split with [friends]. */
    private fun order(address: Address, vararg friends: String) = Fixtures.call {
        // One line of item 401, quantity 2, with the note and a single add-on (id 9053, quantity
        // 1).
        val line = JSONObject().put("itemId", "401").put("quantity", 2).put("observation", "sem queijo")
            .put("itemAdd", JSONArray().put(JSONObject().put("id", 9053).put("quantity", 1)))
        // With no friends passed, friendsId is still sent, as an empty array; addressId ties the
        // order to the address just saved.
        val body = JSONObject().put("items", JSONArray().put(line)).put("friendsId", JSONArray(friends.toList()))
            .put("payment", JSONObject().put("method", "cash")).put("addressId", address.id)
        // The first argument is the restaurant id; the redo test later expects that same "4" as
        // the bag's restaurant guid.
        OrderRepositoryKt().create("4", body.toString())
    }

    /** The stand-in moves orders on with time (backend.statusSeconds): the signed-in user's were placed long ago. */
    private fun deliverMyOrders() {
        // The store's private orders array is read by reflection so that the edit reaches the live
        // data the backend answers from, not a snapshot.
        val store = Backend.server.store()
        val orders = store.javaClass.getDeclaredField("orders").apply { isAccessible = true }.get(store) as JsonArray
        // Throws if nobody is signed in, so a sign-in must come before this call.
        val me = MainRepository.get().authentication.user!!.id
        // Only the current user's orders are touched, under the store's own lock. An order placed
        // after this call keeps its fresh statusSince and stays pending, which is how the first
        // test gets one delivered and one pending order.
        synchronized(store) { orders.map { it.asJsonObject }.filter { it["userId"].asString == me }.forEach { it.addProperty("statusSince", 0L) } }
    }

    /** A signed-in user with one delivered order, as the orders list hands it to the details. */
    private fun deliveredOrder(): Order {
        Fixtures.signIn(firstName = "Ana")
        order(Fixtures.addAddress())
        deliverMyOrders()
        // Only one order exists at this point, so first() is that order.
        return Fixtures.call { OrderRepositoryKt().fetch() }.first()
    }

    /**
     * Passes the order in the intent with addOrder, the same way the orders list opens the
     * details.
     */
    private fun details(order: Order) =
        AppDriver().launch(".view.order.OrderDetailsActivity", Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity::class.java).apply { addOrder(order) })

    /**
     * Resolves a colour resource to the ARGB int that TextView.currentTextColor returns, so the
     * two can be compared directly.
     */
    private fun color(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)

    @Test
    fun myOrdersShowEachOrdersStatusAndTheDetailsCallTheRestaurant() {
        // Bruno is signed in only to get his id. Signing in Ana afterwards makes her the current
        // user whose orders are listed.
        val friend = Fixtures.signIn(Fixtures.email("bruno")).user!!.id!!
        Fixtures.signIn(firstName = "Ana")
        val address = Fixtures.addAddress()
        order(address)
        deliverMyOrders()
        // The second order, split with Bruno, is placed after the rewind and stays pending. The
        // list therefore has two rows: the pending one at index 0 and the delivered one at index
        // 1.
        order(address, friend)

        // Opens the side menu and picks its third entry (index 2), which leads to OrdersActivity.
        val app = AppDriver().launch().click("image_side_menu").clickRow("rvRestaurantsFavorites", 2)
        assertTrue(app.waitFor { app.top is OrdersActivity && app.screen().contains("(2 rows)") })
        val waiting = app.row("recycler_view", 0).findViewById<TextView>(R.id.tv_status)
        assertEquals("Pendente", waiting.text)
        assertEquals(color(R.color.dark3), waiting.currentTextColor)
        val delivered = app.row("recycler_view", 1)
        assertEquals("Cantina da Nonna", delivered.findViewById<TextView>(R.id.tv_restaurant_name).text)
        assertEquals("Entregue", delivered.findViewById<TextView>(R.id.tv_status).text)
        assertEquals(color(R.color.colorFourth), delivered.findViewById<TextView>(R.id.tv_status).currentTextColor)

        app.clickRow("recycler_view", 1)
        val screen = app.screen()
        // Each text is matched in quotes so that it cannot match inside a longer text. The total
        // of 92 is 80 for the two plates plus 12, and it must sit in tvDeliveryValue.
        listOf("\"Espaguete\"", "\"${FormatHelper.formatPrice(80f)}\"", "\"Bolonhesa\"", "\"sem queijo\"", "#tvDeliveryValue AppCompatTextView \"${FormatHelper.formatPrice(92f)}\"")
            .forEach { assertTrue(it, screen.contains(it)) }
        // Without CALL_PHONE granted, the first tap must not send any ACTION_CALL intent.
        app.click("bt_call_restaurant")
        assertTrue(app.outsideIntents.none { it.action == Intent.ACTION_CALL })
        app.run("grant CALL_PHONE")
        app.click("bt_call_restaurant")
        // Once the permission is granted, the second tap dials the restaurant's number as a tel:
        // URI.
        assertEquals("tel:04733871234", app.outsideIntents.last { it.action == Intent.ACTION_CALL }.dataString)
    }

    @Test
    fun theDetailsOfALongOrderShowEachLinesOwnAddOnsAndNoteWhenScrolled() {
        Fixtures.signIn(firstName = "Ana")
        val address = Fixtures.addAddress()
        val lines = JSONArray()
        // Four lines of item 403 with an empty add-on list and no observation are followed by four
        // spaghetti lines with a note and one add-on. This gives rows 0 to 3 and rows 4 to 7.
        repeat(4) { lines.put(JSONObject().put("itemId", "403").put("quantity", 1).put("itemAdd", JSONArray())) }
        repeat(4) {
            lines.put(JSONObject().put("itemId", "401").put("quantity", 1).put("observation", "sem queijo")
                .put("itemAdd", JSONArray().put(JSONObject().put("id", 9053).put("quantity", 1))))
        }
        Fixtures.call { OrderRepositoryKt().create("4", JSONObject().put("items", lines).put("friendsId", JSONArray())
            .put("payment", JSONObject().put("method", "cash")).put("addressId", address.id).toString()) }

        // The single order created above is fetched and handed straight to the details screen.
        val app = details(Fixtures.call { OrderRepositoryKt().fetch() }.first())
        // Scrolling to the last row and back, twice, makes the recycler reuse view holders across
        // both kinds of line. A holder that once showed an add-on or note must not carry it into a
        // tiramisù row.
        for (row in listOf(7, 0, 7, 0)) app.row("recycler_view_order_detail", row)
        for (row in 0..7) {
            val line = app.row("recycler_view_order_detail", row)
            // the tiramisù lines have no add-on nor note, the spaghetti lines their sauce and note
            assertEquals("row $row", if (row < 4) 0 else 1, line.findViewById<LinearLayout>(R.id.sub_item_container).childCount)
            // isShown is false when the view or any of its parents is hidden, so it checks what
            // the user actually sees.
            assertEquals("row $row", row >= 4, line.findViewById<View>(R.id.ll_observation).isShown)
        }
    }

    @Test
    fun aDeliveredOrderIsRedoneIntoTheBagAfterAYesWhenTheBagHoldsOthers() {
        val order = deliveredOrder()
        // Clearing the bag and adding item 204 gives a bag holding something other than the
        // delivered order. That is the case that makes redo ask for confirmation.
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.getSendOrder().items.add(SendOrderItems(null, null, itemId = "204"))

        val app = details(order).click("bt_redo_order")
        assertEquals("Atenção", app.text("tvTitle"))
        // Answering "Não" must leave the bag as it was, still holding only item 204.
        app.dialog("Não")
        assertEquals("204", SendOrderRepository.getSendOrder().items.single().itemId)
        // Answering "Sim" replaces the bag's content with the order and opens BagActivity.
        app.click("bt_redo_order").dialog("Sim")

        assertTrue(app.waitFor { app.top is BagActivity })
        val item = SendOrderRepository.getSendOrder().items.single()
        // The redone line keeps the order's quantity of 2 and its single add-on, and the bag takes
        // the order's restaurant.
        assertEquals("401" to 2, item.itemId to item.quantity)
        assertEquals("9053", item.itemAdd.single().id)
        assertEquals("4", SendOrderRepository.getRestaurant().guid)
    }

    @Test
    fun aDeliveredOrderIsRatedAndTheDetailsShowTheStars() {
        // Four stars and a comment are saved; the success dialog must appear before its text is
        // read.
        val app = details(deliveredOrder()).click("bt_rating")
        app.type("rating_bar", "4").type("edit_description", "Chegou quente.").click("bt_save")
        assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
        assertEquals("Avaliação enviada. Obrigado!", app.text("tvMsg"))
        app.dialog("OK")

        // After OK, the user is back on the details of the same order.
        assertTrue(app.top is OrderDetailsActivity)
        // The details now show the stars given and no longer offer the rate button.
        assertTrue(app.screen().contains("#rating_bar AppCompatRatingBar rating=4.0"))
        assertFalse(app.screen().contains("#bt_rating"))
        // The rate and comment must have reached the backend on the user's last order.
        val stored = Backend.server.store().snapshot()["orders"].asJsonArray.last().asJsonObject
        assertEquals(4, stored["rate"].asInt)
        assertEquals("Chegou quente.", stored["comment"].asString)
    }

    @Test
    fun aRatingNeedsAStarAndTheServersRefusalIsShown() {
        val friend = Fixtures.signIn(Fixtures.email("bruno")).user!!.id!!
        Fixtures.signIn(firstName = "Ana")
        // No rewind is done, so this order is still pending, and the server will refuse to rate
        // it.
        order(Fixtures.addAddress(), friend)
        val pending = Fixtures.call { OrderRepositoryKt().fetch() }.first()

        val intent = Intent(RuntimeEnvironment.getApplication(), RatingActivity::class.java)
            .putExtra("orderGuid", pending.id).putExtra("restaurantGuid", "4")
        val app = AppDriver().launch(".view.rating.RatingActivity", intent)
        app.type("rating_bar", "2")
        assertTrue(app.view("bt_save").isEnabled)
        // Zero stars disables saving; any star count above zero enables it again.
        app.type("rating_bar", "0")
        assertFalse(app.view("bt_save").isEnabled)
        app.type("rating_bar", "3").click("bt_save")
        assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
        assertEquals("Só é possível avaliar pedidos entregues.", app.text("tvMsg"))
        // After the refusal the button is enabled again, so the user can retry.
        assertTrue(app.view("bt_save").isEnabled)
    }

    @Test
    fun aRatingFailedWithNoMessageShowsItsHttpError() {
        // The rating screen only needs the two ids from its intent, so no order has to exist for
        // this test.
        val intent = Intent(RuntimeEnvironment.getApplication(), RatingActivity::class.java)
            .putExtra("orderGuid", "1").putExtra("restaurantGuid", "4")
        val app = AppDriver().launch(".view.rating.RatingActivity", intent).type("rating_bar", "3")
        // The rating endpoint fails with a 500 that carries no message, so the dialog falls back
        // to the HTTP status line.
        Backend.failing("/restaurants/4/orders/1/rating") {
            app.click("bt_save")
            assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
        }
        assertEquals("HTTP 500 Internal Server Error", app.text("tvMsg"))
        assertTrue(app.view("bt_save").isEnabled)
    }

    @Test
    fun onlyADeliveredUnratedOrderOffersRedoAndRating() {
        val friend = Fixtures.signIn(Fixtures.email("bruno")).user!!.id!!
        Fixtures.signIn(firstName = "Ana")
        order(Fixtures.addAddress(), friend)
        val pending = details(Fixtures.call { OrderRepositoryKt().fetch() }.first())
        // A pending order offers neither redo nor rating.
        assertFalse(pending.screen().contains("#bt_redo_order") || pending.screen().contains("#bt_rating"))

        val order = deliveredOrder()
        // The delivered order is rated through the repository with 5 stars and an empty comment
        // before its details are opened.
        Fixtures.call { OrderRepositoryKt().rating("4", order.id!!, JSONObject().put("rate", 5).put("comment", "").toString()) }
        val rated = details(Fixtures.call { OrderRepositoryKt().fetch() }.first())
        val screen = rated.screen()
        // A rated delivered order still offers redo and shows its 5 stars, but no longer offers
        // rating.
        assertTrue(screen.contains("#bt_redo_order") && screen.contains("rating=5.0") && !screen.contains("#bt_rating"))
    }

    @Test
    fun noOrdersOrAFailedLoadShowTheEmptyHistory() {
        Fixtures.signIn(firstName = "Ana")
        val app = AppDriver().launch(".view.order.OrdersActivity")
        // A user with no orders sees the empty-history text.
        assertTrue(app.waitFor { app.screen().contains("Nenhum pedido no histórico") })

        // Without a signed-in user the load fails. The screen must still show the empty-history
        // text, while the view model keeps the Error state rather than reporting an empty result.
        MainRepository.get().clearAuthentication()
        val failed = AppDriver().launch(".view.order.OrdersActivity")
        assertTrue(failed.waitFor { failed.screen().contains("Nenhum pedido no histórico") })
        // the failure stays an error, not an empty result
        assertEquals(GenericState.Error, ViewModelProviders.of(failed.top as FragmentActivity)[OrdersViewModel::class.java].screenState.value)
    }

    @Test
    fun withoutNetworkARedoAndARatingReportTheirFailure() {
        val app = details(deliveredOrder())
        // While offline, a redo must show the error view ept_view. A failed rating must re-enable
        // the save button so the user can retry.
        Backend.offline {
            app.click("bt_redo_order")
            assertTrue(app.waitFor { app.screen().contains("#ept_view") })
            app.click("bt_rating").type("rating_bar", "3").click("bt_save")
            assertTrue(app.waitFor { app.view("bt_save").isEnabled })
        }
    }

    @Test
    fun anOrderWithNoStatusIsListedInTheNeutralColour() {
        Fixtures.signIn(firstName = "Ana")
        order(Fixtures.addAddress())
        val store = Backend.server.store()
        val orders = store.javaClass.getDeclaredField("orders").apply { isAccessible = true }.get(store) as JsonArray
        // A status of "0" is outside the values EnumOrderStatus knows. It is written under the
        // store's lock into the live array.
        synchronized(store) { orders.last().asJsonObject.addProperty("status", "0") }

        val app = AppDriver().launch(".view.order.OrdersActivity")
        assertTrue(app.waitFor { app.screen().contains("(1 rows)") })
        val status = app.row("recycler_view", 0).findViewById<TextView>(R.id.tv_status)
        // An unknown status is labelled "Sem status" and uses the same neutral colour as pending.
        assertEquals("Sem status", status.text)
        assertEquals(color(R.color.dark3), status.currentTextColor)
    }

    @Test
    fun aRefreshOfMyOrdersThatFailsStopsItsSpinner() {
        Fixtures.signIn(firstName = "Ana")
        val app = AppDriver().launch(".view.order.OrdersActivity")
        assertTrue(app.waitFor { app.screen().contains("Nenhum pedido no histórico") })
        // Dropping authentication makes the pull-to-refresh load fail. The spinner must still
        // stop, or it would turn forever.
        MainRepository.get().clearAuthentication()
        app.pull("swiperefresh")
        assertTrue(app.waitFor { !(app.view("swiperefresh") as SwipeRefreshLayout).isRefreshing })
    }

    @Test
    fun eachStatusHasItsNameAndColour() {
        // Ids 1 to 6 map to a name and colour. Pending and canceled share dark3; statuses 2 to 4
        // share amber; delivered uses colorFourth.
        val expected = mapOf(1 to (R.string.pending to R.color.dark3), 2 to (R.string.waiting_for_confirmation to R.color.md_amber_A700),
            3 to (R.string.preparing to R.color.md_amber_A700), 4 to (R.string.out_for_delivery to R.color.md_amber_A700),
            5 to (R.string.delivered to R.color.colorFourth), 6 to (R.string.canceled to R.color.dark3))
        expected.forEach { (id, res) -> assertEquals(res, EnumOrderStatus.fromInt(id)!!.let { it.getName() to it.color }) }
        // An id past the last status gives null rather than a default status.
        assertNull(EnumOrderStatus.fromInt(7))
    }
}
