package jallevel.android.premiersoft.net.jallevel

import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HomeTest {

    /** The bag is kept in static fields: the next test starts with it empty. */
    @After
    fun emptyTheBag() {
        SendOrderRepository.clearSendOrder()
    }

    @Test
    fun aGuestSeesTheRestaurantsHighlightsAndHighlightedCuisines() {
        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.screen().contains("Pizzaria Bella Napoli") })
        val screen = app.screen()
        assertTrue(screen.contains("Promoções da semana"))
        assertTrue(screen.contains("\"Pizza\""))
        // only highlighted cuisines are on Home
        assertFalse(screen.contains("\"Lanches\""))
        assertFalse(screen.contains("#badge"))
    }

    @Test
    fun aSignedInUserIsGreetedAndSeesTheCartAndPendingOrderBadges() {
        Backend.start()
        Fixtures.signIn(firstName = "Carla")
        Fixtures.placeCashOrder(Fixtures.addAddress())
        SendOrderRepository.getSendOrder().items.add(SendOrderItems(null, null))

        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.text("text_user").contains("Carla") && app.view("totOrders").isShown })
        assertEquals("1", app.text("totOrders"))
        assertEquals("1", app.text("badge"))
    }
}
