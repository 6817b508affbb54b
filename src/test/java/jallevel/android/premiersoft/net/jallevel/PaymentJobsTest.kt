/*
 * Tests card management, checkout and payment under Robolectric against the Backend. Fixtures sign
 * users in, save addresses, fill the bag and register cards through CreditCardRepositoryKt.
 * AppDriver walks from home's cart through the bag to the payment choice, or to the card list from
 * the side menu. Assertions read both the screens and a snapshot of the backend store, filtered by
 * userId so that only the signed-in user's cards and orders count. The bag, coupon and shipment
 * live in SendOrderRepository across tests, so each test resets them first.
 */
package jallevel.android.premiersoft.net.jallevel

import com.google.gson.JsonObject
import jallevel.android.premiersoft.net.jallevel.model.Shipment
import jallevel.android.premiersoft.net.jallevel.repository.CreditCardRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.view.payment.PaymentFinishOrderActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Issue 12: cards, ordering and payment, the CPF/CNPJ and the confirmation. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class PaymentJobsTest {

    @Before
    fun emptyBag() {
        Backend.start()
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearCoupon()
        // The shipment is reset to a default-constructed Shipment, together with the bag's items
        // and coupon.
        SendOrderRepository.setShipment(Shipment())
    }

    private fun store() = Backend.server.store().snapshot()

    /**
     * Reads each of the user's stored cards as JSON, with fields such as lastDigits, brand and id.
     */
    private fun cardsOf(user: String) = store().getAsJsonArray("cards").map { it.asJsonObject }.filter { it["userId"].asString == user }

    /**
     * Throws if the user has no order in the store.
     */
    private fun lastOrderOf(user: String): JsonObject = store().getAsJsonArray("orders").map { it.asJsonObject }.last { it["userId"].asString == user }

    /**
     * Registers a card for the signed-in user directly through the repository, without the UI; it
     * fails if nobody is signed in.
     */
    private fun addCard(number: String) = Fixtures.call {
        CreditCardRepositoryKt().insert(JSONObject().put("cardNumber", number).put("dueDate", "1230")
            .put("holderName", "ANA SOUZA").put("cvv", "123").toString())
    }

    /** A signed-in user with an address and a bag of R$ 34,00 (Burger do Vale delivers for free); the user's id. */
    private fun userWithBag(): String {
        val user = Fixtures.signIn().user!!.id!!
        Fixtures.addAddress()
        // Restaurant "2" with items 204 and 205 makes a two-item bag; the offline test later
        // checks that both items remain.
        Fixtures.fillBag("2", 204, 205)
        return user
    }

    /** Home's cart → the bag → its payment choice. */
    private fun choosePayment(): AppDriver {
        val app = AppDriver().launch().click("bt_cart")
        // The payment choice is enabled only once the bag has loaded, so the test waits before
        // tapping it.
        assertTrue(app.waitFor { app.view("llChoicPayament").isEnabled })
        return app.click("llChoicPayament")
    }

    /**
     * Reaches the card list from the side menu entry, not from checkout.
     */
    private fun myCards() = AppDriver().launch().click("image_side_menu").click("Meus cartões")

    @Test
    fun myCardsAreListedFromSettingsAndOneIsDeleted() {
        val user = Fixtures.signIn().user!!.id!!
        addCard("4111111111111111")
        addCard("5555555555554444")
        val app = myCards()
        assertTrue(app.waitFor { app.screen().contains("****4444") })
        // When the card list is opened from settings, it has no continue button.
        assertFalse(app.screen().contains("rlContinue"))
        // Row 1 is the card ending in 4444; its delete icon asks for confirmation before removing
        // it.
        app.clickRow("recycler_view", 1, "imgDelete").dialog("Sim")
        assertTrue(app.waitFor { !app.screen().contains("****4444") })
        assertEquals(listOf("1111"), cardsOf(user).map { it["lastDigits"].asString })
    }

    @Test
    fun aCardIsRegisteredOnceTheServerAcceptsItsNumber() {
        val user = Fixtures.signIn().user!!.id!!
        // The card number with a wrong last digit is rejected with the invalid-number message.
        // Retyping only that field and continuing registers the card.
        val app = myCards().click("rlBycard").type("edit_card_name", "ANA SOUZA").type("edit_card_number", "4111 1111 1111 1112")
            .type("edit_expire_date", "12/30").type("edit_cvv", "123").click("rlContinue")
        assertTrue(app.waitFor { app.text("tvMsg") == "Número do cartão inválido." })
        app.type("edit_card_number", "4111 1111 1111 1111").click("rlContinue")
        assertTrue(app.waitFor { app.screen().contains("****1111") })
        assertEquals("visa", cardsOf(user).single()["brand"].asString)
    }

    @Test
    fun anOrderPaidInTheAppWithAStoredCardIsConfirmedAndEmptiesTheBag() {
        val user = userWithBag()
        addCard("5555555555554444")
        val app = choosePayment()
        assertTrue(app.waitFor { app.screen().contains("****4444") })
        // Picks the stored card, which is masked as "**** 4444" on the confirmation before the
        // order is sent.
        app.clickRow("recycler_view", 0).click("rlContinue")
        assertTrue(app.screen().contains("**** 4444"))
        app.dialog("Confirmar pedido")
        assertTrue(app.waitFor { app.top is PaymentFinishOrderActivity })
        assertEquals("R$ 34,00", app.plain("text_total"))
        assertEquals("30-45 min", app.text("time_delivery"))

        val payment = lastOrderOf(user)["payment"].asJsonObject
        assertEquals("inappCard", payment["method"].asString)
        // The order is paid in the app and points to the user's only stored card; the bag is
        // emptied afterwards.
        assertEquals(cardsOf(user).single()["id"].asString, payment["cardId"].asString)
        assertTrue(SendOrderRepository.getSendOrder().items.isEmpty())
    }

    @Test
    fun anOrderPaidOnDeliveryInCashShowsTheOrdersTotal() {
        val user = userWithBag()
        val app = choosePayment().click("rlContinue").click("llview_pay_with_money_select")
        // The amount is typed as digits, so "2000" stands for R$ 20,00. That is below the R$ 34,00
        // total, so it is refused.
        app.type("edit_price", "2000").click("rlFinishOrder")
        assertTrue(app.waitFor { app.screen().contains("O troco deve ser para um valor maior que o total.") })
        // "5000" stands for R$ 50,00, which is above the total, so it is accepted and stored as
        // changeFor 50.0.
        app.dialog("OK").type("edit_price", "5000").click("rlFinishOrder")
        assertTrue(app.waitFor { app.top is PaymentFinishOrderActivity })
        assertEquals("R$ 34,00", app.plain("text_total"))

        val payment = lastOrderOf(user)["payment"].asJsonObject
        assertEquals("cash", payment["method"].asString)
        assertEquals(50.0, payment["changeFor"].asDouble, 0.001)
        assertTrue(SendOrderRepository.getSendOrder().items.isEmpty())
    }

    @Test
    fun withoutNetworkAnOrderOrACardReportsTheFailureAndTheBagStays() {
        val user = userWithBag()
        val cash = choosePayment().click("rlContinue").click("llview_pay_with_money_select").type("edit_price", "5000")
        // Each offline attempt must surface the connection failure message.
        Backend.offline { cash.click("rlFinishOrder") }
        assertTrue(cash.text("tvMsg").startsWith("Failed to connect"))

        // This card is added through the repository while online, so a stored card exists for the
        // later checkout.
        addCard("5555555555554444")
        val cards = myCards().click("rlBycard").type("edit_card_name", "ANA SOUZA").type("edit_card_number", "4111 1111 1111 1111")
            .type("edit_expire_date", "12/30").type("edit_cvv", "123")
        Backend.offline { cards.click("rlContinue") }
        assertTrue(cards.text("tvMsg").startsWith("Failed to connect"))

        val app = choosePayment()
        assertTrue(app.waitFor { app.screen().contains("****4444") })
        app.clickRow("recycler_view", 0).click("rlContinue")
        Backend.offline { app.dialog("Confirmar pedido") }
        assertTrue(app.text("tvMsg").startsWith("Failed to connect"))
        // The card that failed offline was never saved, and the failed order left the bag with its
        // two items.
        assertEquals(1, cardsOf(user).size)
        assertEquals(2, SendOrderRepository.getSendOrder().items.size)
    }

    @Test
    fun theCpfOrCnpjSavedInTheBagIsShownThereAndTheOrderIsPaidWithTheCardMachine() {
        val user = userWithBag()
        val app = AppDriver().launch().click("bt_cart").click("tvAddCpfCpnj")
        // An empty CPF/CNPJ keeps the save button disabled.
        app.type("etCpfCnpj", "")
        assertFalse(app.view("custom_button_load").isEnabled)
        app.type("etCpfCnpj", "39053344705").click("custom_button_load")
        // Once saved, the number appears on the bag's label and is prefilled when the field is
        // reopened; back returns to the bag.
        assertEquals("CPF/CNPJ na nota: 39053344705", app.text("tvAddCpfCpnj"))
        app.click("tvAddCpfCpnj")
        assertEquals("39053344705", app.text("etCpfCnpj"))
        app.back()

        // paid on delivery with a Visa in the card machine
        assertTrue(app.waitFor { app.view("llChoicPayament").isEnabled })
        app.click("llChoicPayament").click("rlContinue").click("llview_pay_with_credit_card_select")
        // Row 1 picks a card brand for the machine at delivery, and the order stores that row's
        // brand code as "4".
        app.clickRow("recycler_view", 1).click("rlFinishOrder")
        assertTrue(app.waitFor { app.top is PaymentFinishOrderActivity })
        val order = lastOrderOf(user)
        assertEquals("4", order["payment"].asJsonObject["brand"].asString)
    }
}
