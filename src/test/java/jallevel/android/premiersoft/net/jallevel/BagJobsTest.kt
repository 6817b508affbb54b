/*
 * Drives the app's bag through AppDriver against Backend's server. It covers choosing items on a
 * restaurant's menu, merging or separating lines, notes, totals, coupons, logging in from the bag,
 * and the bag bar. Tests either tap through the screens or fill the bag directly with Fixtures and
 * SendOrderRepository. They then check screen texts (through plain, so prices compare with a
 * normal space), the bag's lines, and the server's store. SendOrderRepository keeps the order in
 * statics that every test in the sandbox shares, so @Before resets all of them. In paused looper
 * mode, posted results arrive only when the main looper is idled.
 */
package jallevel.android.premiersoft.net.jallevel

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.facebook.FacebookActivity
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.Shipment
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.IS_INSERT
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.order.ShoppingCartOptionsActivity
import jallevel.android.premiersoft.net.jallevel.viewmodel.BagViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** A view's text, or the whole screen, with the non-breaking space of prices ("R$ 6,00") made plain. */
internal fun AppDriver.plain(id: String? = null) = (if (id == null) screen() else text(id)).replace('\u00A0', ' ')

/** Issue 8: the bag. Each test starts as a guest with an empty bag (SendOrderRepository's statics). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BagJobsTest {

    // A getter, so each use reads the order SendOrderRepository holds at that moment, even after
    // clearSendOrder or fillBag has reset it.
    private val bag get() = SendOrderRepository.getSendOrder().items

    // Runs before every test, so no bag, coupon, address, shipment or login left by an earlier
    // test changes a total or a screen here.
    @Before
    fun emptyBag() {
        // Must come first: the server has to exist, and the app's API URL has to point at it,
        // before any request the resets or the test may cause.
        Backend.start()
        MainRepository.get().clearAuthentication()
        SendOrderRepository.clearSendOrder()
        SendOrderRepository.clearCoupon()
        SendOrderRepository.clearAddressDelivery()
        // A plain Shipment() resets the freight. Without it, the R$ 6,00 that
        // theTotalIsItemsPlusShipmentUnlessWaivedMinusTheDiscount sets would carry into the next
        // test's totals.
        SendOrderRepository.setShipment(Shipment())
    }

    /** Home → Burger do Vale's menu, its burgers opened. */
    private fun burgerMenu(): AppDriver {
        // On Home, Burger do Vale is restaurant row 1. The wait covers the restaurant list
        // arriving from the server.
        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.screen().contains("Burger do Vale") })
        app.clickRow("recycler_view_restaurant", 1)
        assertTrue(app.waitFor { app.screen().contains("Hambúrgueres") })
        // Opens the burgers section, so the rows the tests click next are that section's dishes
        // and complements.
        return app.clickRow("recycler_view", 1)
    }

    /** Home's cart badge → the bag, once its address and shipment are in (or failed). */
    private fun openBag(signedIn: Boolean = true): AppDriver {
        val app = AppDriver().launch().click("bt_cart")
        // Only a signed-in bag gets llChoicPayament. Waiting for it to become enabled is how the
        // test knows the address and shipment loads have finished. A guest's bag has no such view
        // (see aGuestIsOfferedLoginInsteadOfPayment), so waiting there would time out.
        if (signedIn) assertTrue(app.waitFor { app.view("llChoicPayament").isEnabled })
        app.settle()
        return app
    }

    @Test
    fun anItemGoesIntoTheBagWithItsComplementsOnlyOnceTheRequiredOnesAreChosen() {
        // Opens dish row 2. Its complement list has a required doneness choice (radio rows) and
        // optional extras.
        val app = burgerMenu().clickRow("recycler_view", 2)
        // a sauce, but no doneness yet: the button stays off
        app.clickRow("recycler_view", 2, "button_add")
        assertFalse(app.view("custom_button_load").isEnabled)
        // Choosing the doneness in row 0 enables the button. The price is the dish plus both
        // extras.
        app.clickRow("recycler_view", 0, "radio").clickRow("recycler_view", 1, "button_add")
        assertEquals("ADICIONAR R$ 31,50", app.plain("custom_button_load"))

        app.click("custom_button_load")
        assertEquals("R$ 31,50", app.plain("text_total_amount_items_order"))
        // The complements come out in row order (radio, row 1, row 2), not in the order they were
        // tapped (row 2 before row 1).
        assertEquals(listOf("Mal passada", "Bacon", "Maionese verde"), bag.single().itemAdd.map { it.description })
    }

    // Two adds of the same dish with nothing else different merge into one line with quantity 2.
    // At R$ 18,00 each that makes R$ 36,00, in both the bag bar and the bag screen.
    @Test
    fun theSameDishAddedTwiceIsOneLineCountedTwice() {
        val app = burgerMenu().clickRow("recycler_view", 5).clickRow("recycler_view", 6)
        app.click("custom_button_load").clickRow("recycler_view", 6).click("custom_button_load")
        assertEquals("R$ 36,00", app.plain("text_total_amount_items_order"))
        assertEquals(2, bag.single().quantity)
        app.click("container_peek")
        assertEquals("R$ 36,00", app.plain("tvValueTotal"))
    }

    @Test
    fun theSameDishWithOtherComplementsOrAnotherNoteIsALineOfItsOwn() {
        val app = burgerMenu()
        // an X-Bacon "Mal passada", then one "Ao ponto"
        app.clickRow("recycler_view", 3).clickRow("recycler_view", 0, "radio").click("custom_button_load")
        app.clickRow("recycler_view", 3)
        (app.row("recycler_view", 0) as ViewGroup).touchables.filterIsInstance<RadioButton>()[1].performClick()
        // performClick bypasses AppDriver, so the main looper is idled here by hand before the
        // next tap.
        app.settle()
        app.click("custom_button_load")
        // Same dish with a different doneness: two lines of quantity 1, not one line of 2.
        assertEquals(listOf(1, 1), bag.map { it.quantity })
        // fries "sem sal", then twice without a note
        app.clickRow("recycler_view", 5).clickRow("recycler_view", 6)
        // The first custom_button_load confirms the note and the second adds the dish. The next
        // line adds the same dish twice without a note.
        app.click("tvAddObservation").type("etObservation", "sem sal").click("custom_button_load").click("custom_button_load")
        app.clickRow("recycler_view", 6).click("custom_button_load").clickRow("recycler_view", 6).click("custom_button_load")
        // The two burgers, the fries with a note, and the unnoted fries merged into one line of 2.
        assertEquals(listOf(1, 1, 1, 2), bag.map { it.quantity })
    }

    @Test
    fun aNoteIsWrittenOnTheItemScreenAndChangedFromTheBag() {
        val app = burgerMenu().clickRow("recycler_view", 5).clickRow("recycler_view", 6)
        app.click("tvAddObservation").type("etObservation", "sem sal").click("custom_button_load")
        // This second tap adds the dish. The one before only closed the note editor.
        app.click("custom_button_load")
        assertEquals("sem sal", bag.single().observation)

        // From the bag, the line's options sheet opens the note editor already holding the saved
        // note.
        app.click("container_peek").clickRow("recycler_view", 0, "button_more").click("tvEditObs")
        assertEquals("sem sal", app.text("etObservation"))
        app.type("etObservation", "com cheddar extra").click("custom_button_load")
        // Saving updates both the line's text on the bag screen and the order's item, so the edit
        // does not live only in the view.
        assertEquals("com cheddar extra", app.text("tv_observation"))
        assertEquals("com cheddar extra", bag.single().observation)
    }

    @Test
    fun theBagShowsItsLinesTheMainAddressTheShipmentAndTheTotal() {
        // Signing in and adding the first address gives the bag a main address, so it shows the
        // alias and loads a shipment.
        Fixtures.signIn()
        Fixtures.addAddress(alias = "Casa")
        Fixtures.fillBag("1", 103, 104)
        val app = openBag()
        // Matches the screen dump's summary of the list: one row per product, since each fillBag
        // product is its own line.
        assertTrue(app.screen().contains("#recycler_view RecyclerView (2 rows)"))
        assertEquals("Refrigerante 2 L", app.text("tv_description"))
        assertEquals("Casa", app.text("tvAddAddressAlias"))
        assertEquals("R$ 6,00", app.plain("tvFreight"))
        assertEquals("Previsão de entrega: 40-60 min", app.text("tvPreviewDelivery"))
        // 27,50 = 21,50 of the two items + 6,00 of freight.
        assertEquals("R$ 27,50", app.plain("tvValueTotal"))
    }

    @Test
    fun aGuestIsOfferedLoginInsteadOfPayment() {
        Fixtures.fillBag("1", 103)
        // Guest, so openBag skips waiting for the payment choice and only settles.
        val app = openBag(signedIn = false)
        assertTrue(app.view("bt_email").isShown && app.view("bt_facebook").isShown)
        // The payment choice is absent from the screen dump, not just hidden.
        assertFalse(app.screen().contains("llChoicPayament"))
        assertEquals("Entre para selecionar um endereço", app.text("tvAddAddressAlias"))
    }

    @Test
    fun facebookFromTheBagRequestsTheLoginAndANewUserGoesOnToRegister() {
        Fixtures.fillBag("1", 103)
        val app = openBag(signedIn = false)
        // top is the activity AppDriver currently shows. Clicking through findViewById reaches the
        // Facebook button without AppDriver's own wait.
        val activity = app.top as BagActivity
        activity.findViewById<View>(R.id.bt_facebook).performClick()
        // The tap starts Facebook's login activity for a result. The test only checks that start
        // and does not run the login.
        assertEquals(FacebookActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)

        // Facebook's server can't be reached here: its login is taken as done for a new id
        ViewModelProviders.of(activity as FragmentActivity).get(BagViewModel::class.java)
            .validateFacebook("fb-token", Fixtures.email("fb"), JSONObject())
        assertTrue(app.waitFor { app.top is InsertOrEditUserActivity })
        // A new person reaches the user form in insert mode, not edit mode.
        assertTrue(app.top.intent.getBooleanExtra(IS_INSERT, false))
    }

    @Test
    fun aLineIsEditedOrDeletedAloneAndTheTotalsFollow() {
        Fixtures.fillBag("2", 204, 204, 205)
        bag[1].observation = "sem sal"
        val app = openBag(signedIn = false)
        // On the edit screen, button_add raises the quantity by one before the line is saved back.
        app.clickRow("recycler_view", 1, "button_more").click("tvEditItem").click("button_add").click("custom_button_load")
        // Editing returns to the same bag screen instead of stacking a second BagActivity.
        assertEquals(1, app.activities.count { it is BagActivity })
        assertEquals(listOf(1, 2, 1), bag.map { it.quantity })
        assertEquals("sem sal", bag[1].observation)
        assertEquals("R$ 70,00", app.plain("tvValueTotal"))

        app.clickRow("recycler_view", 1, "button_more").click("tvDelete")
        assertEquals(listOf(1, 1), bag.map { it.quantity })
        assertEquals("R$ 34,00", app.plain("tvValueTotal"))
    }

    @Test
    fun aCouponIsAppliedFromTheBagIfTheItemsAloneReachItsMinimum() {
        val email = Fixtures.email()
        Fixtures.signIn(email)
        Fixtures.addAddress()
        // Three of product 104 make R$ 28,50 of items, which is R$ 9,50 each.
        Fixtures.fillBag("1", 104, 104, 104)
        val app = openBag().click("tvAddCupom")
        assertTrue(app.waitFor { app.screen().contains("R$ 10 de desconto") })
        // R$ 28,50 of items: the R$ 6,00 of shipment does not count towards the R$ 30,00
        app.clickRow("recycler_view", 0, "tvApply")
        assertTrue(app.plain().contains("acima de R$ 30,00"))
        // After dismissing that dialog, row 1, the free-shipment coupon, is applied.
        app.dialog("OK").clickRow("recycler_view", 1, "tvApply")

        assertEquals("Frete Grátis", app.text("tvCoupon"))
        // With the freight waived, the total equals the items alone: 28,50.
        assertEquals("R$ 28,50", app.plain("tvValueTotal"))
        val user = Backend.server.store().snapshot().getAsJsonArray("users").map { it.asJsonObject }.single { it["email"].asString == email }
        // Applying from the bag is also recorded for the user on the server, found by e-mail in
        // the store's snapshot.
        assertEquals("FRETEGRATIS", user["appliedCoupon"].asString)
    }

    @Test
    fun fromSettingsTheCouponsAreListedButNotApplied() {
        Fixtures.signIn()
        // Opens the coupon list from the side menu, not from a bag.
        val app = AppDriver().launch().click("image_side_menu").click("Meus cupons")
        assertTrue(app.waitFor { app.screen().contains("Frete grátis") })
        app.clickRow("recycler_view", 1, "tvApply")
        // Here applying only shows the minimum message (with R$ 0,00). It does not apply the
        // coupon as the bag does.
        assertTrue(app.plain().contains("acima de R$ 0,00"))
    }

    @Test
    fun aRefreshOfTheCouponsThatFindsNoneLeftStopsItsSpinner() {
        val email = Fixtures.email()
        Fixtures.signIn(email)
        val app = AppDriver().launch().click("image_side_menu").click("Meus cupons")
        assertTrue(app.waitFor { app.screen().contains("Frete grátis") })
        // meanwhile every coupon was used
        val store = Backend.server.store()
        // snapshot gives a view for reading, so the store's own users array is taken by reflection
        // to change it.
        val users = store.javaClass.getDeclaredField("users").apply { isAccessible = true }.get(store) as JsonArray
        // Locks on the store while changing its users, presumably so the change does not race with
        // the server's handler threads.
        synchronized(store) {
            val used = users.map { it.asJsonObject }.single { it["email"].asString == email }.getAsJsonArray("usedCoupons")
            listOf("BEMVINDO10", "FRETEGRATIS", "PIZZA15").forEach { used.add(it) }
        }
        val swipe = app.view("swiperefresh") as SwipeRefreshLayout
        // Setting isRefreshing from code does not call the listener, so the spinner is turned on
        // here and the listener is called next through its private field, the way a swipe would.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // An empty reply must still turn the spinner off; otherwise the wait times out.
        assertTrue(app.waitFor { !swipe.isRefreshing })
    }

    @Test
    fun theTotalIsItemsPlusShipmentUnlessWaivedMinusTheDiscount() {
        Fixtures.fillBag("1", 103, 104)
        SendOrderRepository.setShipment(Shipment().apply { shipment = 6f })
        // Items 21,50 + freight 6,00 = 27,50.
        assertEquals(27.5f, SendOrderRepository.getOrderTotal(), 0.001f)
        SendOrderRepository.setCoupon(Coupon("C", "R$ 10", 10, false, 0, false, 0f, ""))
        // A R$ 10 discount: 27,50 − 10 = 17,50.
        assertEquals(17.5f, SendOrderRepository.getOrderTotal(), 0.001f)
        SendOrderRepository.setCoupon(Coupon("F", "Frete", 0, true, 0, false, 0f, ""))
        // A free-shipment coupon replaces the discount one and drops the freight: 21,50.
        assertEquals(21.5f, SendOrderRepository.getOrderTotal(), 0.001f)
    }

    @Test
    fun theMenuKeepsItsBagBarAfterTheBagAndTheBagKeepsItsOwnRestaurant() {
        Fixtures.fillBag("2", 204)
        val app = AppDriver().launch()
        assertTrue(app.waitFor { app.screen().contains("Pizzaria Bella Napoli") })
        // another restaurant's menu: the bag still charges Burger do Vale's shipment and times
        app.clickRow("recycler_view_restaurant", 0).click("container_peek")
        assertEquals("Previsão de entrega: 30-45 min", app.text("tvPreviewDelivery"))
        app.back().settle(1000, 3000)
        // After returning, the bar sits in place (no translation), so leaving the bag does not
        // hide it.
        assertEquals(0f, app.view("container_peek").translationY, 0f)
        app.click("container_peek").clickRow("recycler_view", 0, "button_more").click("tvDelete")
        // Deleting the only line moves the bar down, off its place.
        assertTrue(app.waitFor { app.view("container_peek").translationY > 0f })
    }

    @Test
    fun theLineOptionsSheetClosesWithTheOptionChosen() {
        // Launches the line options sheet on its own, with no bag behind it.
        val app = AppDriver().launch(".view.order.ShoppingCartOptionsActivity")
        val sheet = app.top
        app.click("button_remove_item")
        assertTrue(sheet.isFinishing)
        // The sheet reports the option through its result intent. The default 0 makes a missing
        // extra fail the check.
        assertEquals(ShoppingCartOptionsActivity.OPTION_REMOVE_ITEM, shadowOf(sheet).resultIntent.getIntExtra(ShoppingCartOptionsActivity.EXTRA_OPTION, 0))
    }
}
