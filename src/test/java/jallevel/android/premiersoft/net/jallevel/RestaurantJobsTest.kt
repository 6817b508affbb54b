/*
 * Drives the app end to end under Robolectric with a paused main looper, checking Home's
 * highlights and cuisines, a restaurant's menu and bag bar, favourites, the info and call screen,
 * ratings and the menu search. Each test reaches its screen through AppDriver, either from Home
 * via home() and menu() or by launching GeneralActivity with a fragment class name and that
 * fragment's extras. It then polls with waitFor until the asynchronous load settles. Backend's
 * store snapshot shows what the app sent to the server, and Backend.failing or Backend.offline
 * wrap only the steps that must meet a failing route or no connection.
 */
package jallevel.android.premiersoft.net.jallevel

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.repository.RestaurantRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.GeneralActivity
import jallevel.android.premiersoft.net.jallevel.view.adpters.RestaurantsAdapter
import jallevel.android.premiersoft.net.jallevel.view.restaurant.InsertOrUpdateItemActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantDetailAdapter
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantRatingFragment
import jallevel.android.premiersoft.net.jallevel.view.restaurant.RestaurantSearch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** Highlights, cuisines, a restaurant's menu, favourites, info and call, ratings, search in a menu. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RestaurantJobsTest {

    /**
     * The order's items in SendOrderRepository outlive a test, so they are cleared first; a
     * left-over item would show the bag bar before anything is added, and aMenuShows... asserts
     * the bar starts hidden.
     */
    @Before
    fun emptyBag() = SendOrderRepository.getSendOrder().items.clear()

    /**
     * Every Home-based test starts here and fails at once unless Home has listed its restaurants,
     * so later clicks on Home rows find their data loaded.
     */
    private fun home() = AppDriver().launch().also { app -> assertTrue(app.waitFor { app.screen().contains("Pizzaria Bella Napoli") }) }

    /**
     * Counts the items held by the named list's adapter, not the rows drawn, so items scrolled out
     * of view are counted too; the !! fails the test if the list has no adapter yet.
     */
    private fun AppDriver.rows(list: String) = (view(list) as RecyclerView).adapter!!.itemCount

    /** Opens Home's restaurant [row] and waits for its menu (the buttons work once it has loaded). */
    private fun menu(row: Int) = home().apply {
        // Restaurant row 0 is the one the server stores as id 1, as the favourites test shows when
        // it checks the stored list after favouriting menu(0).
        clickRow("recycler_view_restaurant", row)
        assertTrue(waitFor { view("button_see_more").hasOnClickListeners() })
    }

    /**
     * Looks up the server's stored user by e-mail and returns its favourite restaurant ids in
     * stored order; first throws if no user has that e-mail.
     */
    private fun favourites(email: String) = Backend.server.store().snapshot().getAsJsonArray("users").map { it.asJsonObject }
        .first { it.get("email").asString == email }.getAsJsonArray("favorites").map { it.asString }

    /**
     * The bar's state is read from container_peek's translationY: 0 means shown and 300 means slid
     * away, so a bar still moving matches neither and waitFor keeps polling.
     */
    private fun bagBarShown(app: AppDriver, shown: Boolean) = app.waitFor { app.view("container_peek").translationY == if (shown) 0f else 300f }

    @Test
    fun aHighlightDishOpensItsRestaurantsMenuAtThatDish() {
        val app = home()
        // Row 1 of the highlights opens a dishes screen, whose list is awaited by the dish title
        // before its row is tapped.
        app.clickRow("recycler_view_kitchen", 1)
        assertTrue(app.waitFor { app.screen().contains("X-Burger") })
        app.clickRow("recycler_view", 1)
        assertTrue(app.waitFor { app.top is InsertOrUpdateItemActivity })
        assertEquals("X-Burger", app.text("tvProduct"))
        // The back stack proves the dish was opened through its restaurant's menu rather than
        // straight from the dishes screen.
        assertEquals(listOf("HomeActivity", "DishesActivity", "RestaurantActivity", "InsertOrUpdateItemActivity"),
            app.activities.map { it.javaClass.simpleName })
        // turned, the menu doesn't open the dish again
        app.back().rotate()
        assertTrue(app.top is RestaurantActivity)
    }

    @Test
    fun aCuisineListsItsRestaurantsFiltersThemByNameAndOpensOne() {
        val app = home()
        // Cuisine row 3 lists two restaurants, and the search ignores case: the upper-case text
        // still leaves one row.
        app.clickRow("recycler_view_cusines", 3)
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
        app.type("edit_search", "CANT")
        assertTrue(app.waitFor { app.rows("recycler_view") == 1 })
        // Clearing the text must bring back the whole list, not the last filtered one.
        app.type("edit_search", "")
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
        // no old price left from the X-Bacon promotion its row showed before
        assertTrue(runCatching { app.view("text_old_price", app.row("recycler_view", 1)) }.isFailure)
        app.clickRow("recycler_view", 1)
        assertTrue(app.waitFor { app.screen().contains("Massas frescas") })
        // Both the menu body and its header must belong to the tapped row of the restored list.
        assertEquals("Cantina da Nonna", app.text("text_restaurant_name"))
    }

    @Test
    fun aCuisinesRefreshThatFailsStopsItsSpinner() {
        val app = home()
        app.clickRow("recycler_view_cusines", 3)
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
        // Only the refresh runs while /restaurants fails; the error path must stop the spinner
        // itself, otherwise isRefreshing stays true and waitFor reports failure.
        Backend.failing("/restaurants") {
            app.pull("swiperefresh")
            assertTrue(app.waitFor { !(app.view("swiperefresh") as SwipeRefreshLayout).isRefreshing })
        }
    }

    @Test
    fun aMenuShowsCollapsedSectionsPromotionsFirstAndABagBarThatStaysAfterTheBag() {
        // Restaurant row 1's menu starts with its three sections collapsed, so the list holds just
        // their headers.
        val app = menu(1)
        assertEquals(3, app.rows("recycler_view"))
        assertTrue(runCatching { app.view("button_favorite") }.isFailure) // a guest has no heart
        // Hambúrgueres is opened before Promoções: opening row 0 first would push the second
        // section's header below row 1 by the items it added.
        app.clickRow("recycler_view", 1) // Hambúrgueres
        app.clickRow("recycler_view", 0) // Promoções: X-Bacon
        // With Promoções open, its item at row 1 shows a promotion's old price.
        assertTrue(app.view("text_old_price", app.row("recycler_view", 1)).isShown)
        // Opening sections adds nothing to the bag, so the bar stays hidden.
        assertTrue(bagBarShown(app, false))

        // Indices here count the items the two opened sections put above Porções e bebidas.
        app.clickRow("recycler_view", 6) // Porções e bebidas
        app.clickRow("recycler_view", 7) // Batata frita
        // custom_button_load on the item screen adds one portion; the bar then shows a total
        // ending in 18,00, the app's comma-decimal price.
        app.click("custom_button_load")
        assertTrue(bagBarShown(app, true))
        assertTrue(app.text("text_total_amount_items_order").endsWith("18,00"))
        // Opening the bag and coming back must leave the bar as it was.
        app.click("container_peek")
        app.back()
        assertTrue(bagBarShown(app, true))
        // the bag emptied: it answers REQUEST_DELETE and the bar goes
        app.click("container_peek")
        // With a single item in the bag, deleting it through the row's button_more leaves the bag
        // empty.
        app.clickRow("recycler_view", 0, "button_more")
        app.dialog("Excluir item")
        assertTrue(bagBarShown(app, false))
    }

    @Test
    fun aSignedInUserFavouritesARestaurantAndHomeKeepsIt() {
        // Fixtures.signIn returns the token whose user e-mail keys the server's user record; the
        // !! fails at once if it has none.
        val email = Fixtures.signIn().user!!.email!!
        val app = menu(0)
        app.click("button_favorite")
        // Waits on the server's copy rather than the heart, so the request must have reached the
        // backend.
        assertTrue(app.waitFor { favourites(email) == listOf("1") })
        // turned, the menu (opened with its restaurant alone) keeps the heart as the user left it
        app.rotate()
        // isActivated is the heart's on state, and it must survive the recreation.
        assertTrue(app.view("button_favorite").isActivated)
        // The turn must not send another request that changes the stored favourites.
        assertEquals(listOf("1"), favourites(email))
        app.back()
        // Back on Home, the adapter's own item, not just its drawing, carries the new favourite
        // flag.
        val adapter = (app.view("recycler_view_restaurant") as RecyclerView).adapter as RestaurantsAdapter
        assertTrue(adapter.getItem(0).isFavorite)
    }

    @Test
    fun aRestaurantUnfavouritedFromMyFavouritesLeavesTheList() {
        val email = Fixtures.signIn().user!!.email!!
        // Restaurants 1 and 3 are favourited through the repository before launch, so the
        // favourites screen opens with two rows.
        for (id in listOf("1", "3")) Fixtures.call { RestaurantRepositoryKt().favorite(id, JSONObject().put("favorite", true)) }
        val app = home()
        app.click("image_side_menu")
        // Side-menu row 4 opens the favourites list, as SettingsJobsTest's row map also sets out.
        app.clickRow("rvRestaurantsFavorites", 4)
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
        // no old price left from the X-Bacon promotion its row showed before
        assertTrue(runCatching { app.view("text_old_price", app.row("recycler_view", 1)) }.isFailure)
        app.clickRow("recycler_view", 1) // Sushi Kenzo
        // The heart only gets its listener once the menu has loaded.
        assertTrue(app.waitFor { app.view("button_favorite").hasOnClickListeners() })
        app.click("button_favorite")
        // Unfavouriting leaves only id 1 stored on the server.
        assertTrue(app.waitFor { favourites(email) == listOf("1") })
        app.up()
        // Going up, the favourites list must already have dropped the restaurant: its count is
        // checked without a wait or reload.
        assertEquals(1, app.rows("recycler_view"))
        assertFalse(app.screen().contains("Sushi Kenzo"))
    }

    @Test
    fun theInfoShowsTheTimetableAndCallsTheRestaurantOnceAllowed() {
        val app = menu(0)
        app.click("button_see_more")
        // The timetable's first day row reads Domingo.
        app.click("view_delivery_timetable")
        assertEquals("Domingo", app.text("text_day"))
        app.click("bt_call_restaurant")
        assertTrue(app.outsideIntents.none { it.action == Intent.ACTION_CALL }) // asks for the permission first
        // Granting CALL_PHONE on the shadow application lets the second tap place the call.
        shadowOf(app.app).grantPermissions(Manifest.permission.CALL_PHONE)
        app.click("bt_call_restaurant")
        // The last ACTION_CALL intent carries the restaurant's phone as a tel: URI.
        assertEquals("tel:04733221100", app.outsideIntents.last { it.action == Intent.ACTION_CALL }.dataString)
    }

    @Test
    fun theRatingsListTheUsersReviews() {
        val app = menu(0)
        // Counts the ratings the server stores for restaurant 1 with a rate of at least 1; the
        // list and its header must both match that count, so lower rates are expected to stay out.
        val given = Backend.server.store().snapshot().getAsJsonObject("ratings").getAsJsonArray("1")
            .count { it.asJsonObject.get("rate").asFloat >= 1 }
        app.click("view_rating")
        assertTrue(app.waitFor { app.rows("recycler_view_rating") == given })
        assertEquals("$given avaliações", app.text("text_total_ratings"))
        assertTrue(app.screen().contains("Carla M."))
    }

    @Test
    fun theRatingsOfAnUnknownRestaurantShowTheServersMessage() {
        // GeneralActivity hosts the fragment named by the Fragment class-name extra, and
        // RestaurantRatingFragment.extras builds its arguments, here for a guid the server doesn't
        // know.
        val intent = Intent(RuntimeEnvironment.getApplication(), GeneralActivity::class.java)
            .putExtra(Fragment::class.java.name, RestaurantRatingFragment::class.java.name)
            .putExtras(RestaurantRatingFragment.extras(Restaurant(guid = "999")))
        val app = AppDriver().launch(GeneralActivity::class.java.name, intent)
        assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
        // The dialog carries the server's own message rather than a generic error.
        assertTrue(app.screen().contains("Restaurante não encontrado."))
    }

    @Test
    fun theRatingsFailedWithNoMessageShowTheHttpError() {
        val intent = Intent(RuntimeEnvironment.getApplication(), GeneralActivity::class.java)
            .putExtra(Fragment::class.java.name, RestaurantRatingFragment::class.java.name)
            .putExtras(RestaurantRatingFragment.extras(Restaurant(guid = "1")))
        // Only the launch and load run while the ratings route fails; with no message in the
        // error, the dialog falls back to the HTTP status text.
        Backend.failing("/restaurants/1/ratings") {
            val app = AppDriver().launch(GeneralActivity::class.java.name, intent)
            assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
            assertTrue(app.text("tvMsg").startsWith("HTTP 500"))
        }
    }

    @Test
    fun theMenuSearchOpensOnTheExtrasItMakesOfADetail() {
        Backend.start()
        // The detail is fetched through the repository, as the menu fetches it, and
        // RestaurantSearch.extras turns it into the fragment's arguments.
        val detail = Fixtures.call { RestaurantRepositoryKt().fetchRestaurantDetail("2") }
        val intent = Intent(RuntimeEnvironment.getApplication(), GeneralActivity::class.java)
            .putExtra(Fragment::class.java.name, RestaurantSearch::class.java.name).putExtras(RestaurantSearch.extras(detail))
        val app = AppDriver().launch(GeneralActivity::class.java.name, intent).type("edit_search", "batata")
        // Two rows for "batata": the section header kept above the one matching dish, as the
        // adapter test further down shows for matches.
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
    }

    @Test
    fun aMenuOrItsRatingsThatCantLoadSayWhy() {
        val app = home()
        // Both loads run with no connection: the menu opened from Home reports the connection
        // failure, and the ratings fragment must end its progress bar.
        Backend.offline {
            app.clickRow("recycler_view_restaurant", 0)
            assertTrue(app.waitFor { app.dialogs().isNotEmpty() })
            assertTrue(app.text("tvMsg").startsWith("Failed to connect"))

            val intent = Intent(RuntimeEnvironment.getApplication(), GeneralActivity::class.java)
                .putExtra(Fragment::class.java.name, RestaurantRatingFragment::class.java.name)
                .putExtras(RestaurantRatingFragment.extras(Restaurant(guid = "1")))
            val ratings = AppDriver().launch(GeneralActivity::class.java.name, intent)
            // screen() lists views by # and id, so this waits until the progress bar no longer
            // appears in it.
            assertTrue(ratings.waitFor { !ratings.screen().contains("#progress_bar") })
        }
        // an unknown restaurant: the server's refusal
        val unknown = AppDriver().launch(".view.restaurant.RestaurantActivity",
            Intent(RuntimeEnvironment.getApplication(), RestaurantActivity::class.java).putExtra(Restaurant::class.java.name, Restaurant(guid = "999")))
        // Launched after the offline block, so the server is reachable and the wait is only for
        // the dialog to open.
        assertTrue(unknown.waitFor { unknown.dialogs().isNotEmpty() })
    }

    @Test
    fun anItemFoundInTheMenuSearchReachesTheMenusBagBar() {
        val app = menu(1)
        // The search opened from the menu shares the menu's bag.
        app.click("button_search")
        app.type("edit_search", "batata")
        assertTrue(app.waitFor { app.rows("recycler_view") == 2 })
        // no old price left from the X-Bacon promotion its row showed before
        assertTrue(runCatching { app.view("text_old_price", app.row("recycler_view", 1)) }.isFailure)
        app.clickRow("recycler_view", 1)
        // The item is added from the item screen; after button_cancel the menu's bar must show it.
        app.click("custom_button_load")
        app.click("button_cancel")
        assertTrue(bagBarShown(app, true))
        // A single item in the bag shows a count of 1.
        assertEquals("1", app.text("text_total_items_order"))
    }

    @Test
    fun theMenuListsPromotionsFirstAndItsSearchKeepsAWholeSectionByName() {
        // Restaurant 2's detail is taken straight from the repository, with no screen.
        val detail = Fixtures.call { RestaurantRepositoryKt().fetchRestaurantDetail("2") }
        assertEquals(listOf("Promoções", "Hambúrgueres", "Porções e bebidas"), detail.productSection.map { it.name })
        // productSection is built from the detail: once copy empties menuPromotion, the Promoções
        // section is left out and Hambúrgueres comes first.
        assertEquals("Hambúrgueres", detail.copy(menuPromotion = arrayListOf()).productSection.first().name)

        val search = RestaurantDetailAdapter(null, true).apply { originalList = detail.productSection }
        // Runs the adapter's Filter and waits for its completion callback, idling the paused main
        // looper every 10 ms for at most 500 rounds (about five seconds), then lists each row as a
        // product title or "# " plus the header's string form.
        fun found(text: String): List<String> {
            var done = false
            search.getFilter().filter(text) { done = true }
            repeat(500) { if (!done) Thread.sleep(10).also { shadowOf(Looper.getMainLooper()).idle() } }
            return (0 until search.itemCount).map { (search.getItem(it) as? Product)?.title ?: "# ${search.getItem(it)}" }
        }
        // A section whose name matches keeps all its items, and upper-case BEBIDAS still matches
        // Porções e bebidas.
        assertEquals(listOf("# Porções e bebidas", "Batata frita", "Milk-shake de chocolate"), found("BEBIDAS"))
        // Items matching by title keep their section headers, so X-Bacon appears under both
        // Promoções and Hambúrgueres.
        assertEquals(listOf("# Promoções", "X-Bacon", "# Hambúrgueres", "X-Burger", "X-Bacon"), found("x-"))
        // With no match, not even a header is left.
        assertEquals(emptyList<String>(), found("pastel"))
    }
}
