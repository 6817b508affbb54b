/*
 * Checks Home against Backend's server for three kinds of user: a guest, a signed-in user with a
 * pending order and a bag line, and a signed-in user with the network down. Every test launches
 * Home with AppDriver and waits for its server data before checking screen texts and badges. The
 * offline test also installs a process-wide uncaught exception handler for its run, so a crash on
 * any thread is collected instead of ending the test unseen.
 */
package jallevel.android.premiersoft.net.jallevel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState
import jallevel.android.premiersoft.net.jallevel.viewmodel.HomeViewModel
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
        // Needed mainly because of aSignedInUserIsGreetedAndSeesTheCartAndPendingOrderBadges,
        // whose placeholder line would otherwise raise the cart badge in later tests.
        SendOrderRepository.clearSendOrder()
    }

    @Test
    fun aGuestSeesTheRestaurantsHighlightsAndHighlightedCuisines() {
        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.screen().contains("Pizzaria Bella Napoli") })
        val screen = app.screen()
        assertTrue(screen.contains("Promoções da semana"))
        // The quotes make it match a text that is exactly Pizza, so "Pizzaria Bella Napoli" does
        // not satisfy it.
        assertTrue(screen.contains("\"Pizza\""))
        // only highlighted cuisines are on Home
        assertFalse(screen.contains("\"Lanches\""))
        // No cart badge for a guest whose bag is empty.
        assertFalse(screen.contains("#badge"))
    }

    @Test
    fun aSignedInUserIsGreetedAndSeesTheCartAndPendingOrderBadges() {
        Backend.start()
        Fixtures.signIn(firstName = "Carla")
        Fixtures.placeCashOrder(Fixtures.addAddress())
        // A line with no product or restaurant is enough: the cart badge counts lines, so it reads
        // 1.
        SendOrderRepository.getSendOrder().items.add(SendOrderItems(null, null))

        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.text("text_user").contains("Carla") && app.view("totOrders").isShown })
        // The one cash order placed above is the one pending order.
        assertEquals("1", app.text("totOrders"))
        assertEquals("1", app.text("badge"))
    }

    @Test
    fun withoutNetworkHomeKeepsItsErrorAndTheUsersRequestsCrashNothing() {
        Backend.start()
        Fixtures.signIn(firstName = "Carla")
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Catches crashes from any thread, including background request failures that JUnit itself
        // would not see.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            Backend.offline {
                val app = AppDriver().launch()
                // With no connection, Home reports its failure in a dialog.
                assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
                app.settle(1000, 3000)
                assertTrue(app.text("tvMsg").startsWith("Failed to connect"))
                // The view model keeps the Error state after the dialog has settled, rather than
                // falling back to another state.
                assertEquals(GenericState.Error, ViewModelProviders.of(app.top as FragmentActivity)[HomeViewModel::class.java].screenState.value)
            }
        } finally {
            // Restored before the assertion, so later tests run with the usual handler even if
            // this one fails.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
