/*
 * Drives the search screen from Home: typing restaurant or dish text, switching to the dishes tab,
 * opening results, and applying the filter screen opened either from Home or from a search already
 * under way. Results are read back through screen() text and adapter counts, and each test polls
 * with waitFor until the list settles.
 */
package jallevel.android.premiersoft.net.jallevel

import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.view.home.search.SearchActivity
import jallevel.android.premiersoft.net.jallevel.view.restaurant.InsertOrUpdateItemActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/** Search restaurants and dishes; filter restaurants from Home and from the search. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SearchJobsTest {

    private fun home() = AppDriver().launch().also { app -> assertTrue(app.waitFor { app.screen().contains("Pizzaria Bella Napoli") }) }

    /**
     * Adapter item count of recycler_view, rows off screen included.
     */
    private fun AppDriver.rows() = (view("recycler_view") as RecyclerView).adapter!!.itemCount

    /**
     * Pulls every text_title value out of screen()'s dump in order; the pattern expects
     * #text_title, one word, then the quoted text, so a title holding a double quote is cut at it.
     */
    private fun AppDriver.titles() = Regex("#text_title \\w+ \"([^\"]*)\"").findAll(screen()).map { it.groupValues[1] }.toList()

    /** Chooses in the filter screen, from clean, the rows of order-by [orderBy] and of cuisines [cuisines]. */
    private fun AppDriver.filter(orderBy: Int?, vararg cuisines: Int) {
        // Cleaning first keeps choices left by an earlier opening out of the result; a null
        // orderBy leaves the ordering as it is.
        click("bt_clean_filter")
        orderBy?.let { clickRow("recycler_view", it) }
        cuisines.forEach { clickRow("recycler_view_category", it) }
    }

    @Test
    fun aSearchFindsRestaurantsAndDishesThatOpenTheirMenus() {
        val app = home()
        app.click("edit_search")
        app.type("edit_search", "pizza")
        // Results arrive after typing, so the wait is for exactly one restaurant title to match.
        assertTrue(app.waitFor { app.titles() == listOf("Pizzaria Bella Napoli") })
        app.clickRow("recycler_view", 0)
        assertEquals("Pizzaria Bella Napoli", app.text("text_restaurant_name"))
        app.back()
        // llDishes switches to the dishes tab, whose titles are read without a wait.
        app.click("llDishes")
        assertEquals(listOf("Pizza grande meio a meio", "Pizza de calabresa broto"), app.titles())
        app.clickRow("recycler_view", 1)
        assertTrue(app.waitFor { app.top is InsertOrUpdateItemActivity })
        assertEquals("Pizza de calabresa broto", app.text("tvProduct"))
        // The dish opens through its restaurant's menu, as the back stack shows.
        assertEquals(listOf("HomeActivity", "SearchActivity", "RestaurantActivity", "InsertOrUpdateItemActivity"),
            app.activities.map { it.javaClass.simpleName })
    }

    @Test
    fun aSearchThatFindsNothingSaysSoOnBothTabs() {
        val app = home()
        app.click("edit_search")
        app.type("edit_search", "pastel")
        // runCatching turns a missing text_empty view into null, so the wait keeps polling until
        // the empty message appears.
        assertTrue(app.waitFor { runCatching { app.text("text_empty") }.getOrNull() == "Nenhum restaurante encontrado" })
        app.click("llDishes")
        assertEquals("Nenhum prato encontrado", app.text("text_empty"))
    }

    @Test
    fun theFilterFromHomeOpensTheSearchWithTheFilteredRestaurants() {
        val app = home()
        app.click("filter")
        app.filter(null, 1, 4) // Hambúrguer, Açaí
        // Typing 40 into the delivery-time seekbar sets its value through AppDriver.
        app.type("seekbar_time_delivery", "40")
        app.click("bt_filter")
        // Applied from Home, the filter opens SearchActivity listing only the restaurants that
        // pass it.
        assertTrue(app.waitFor { app.top is SearchActivity && app.titles() == listOf("Açaí Tropical") })
        assertEquals(listOf("HomeActivity", "SearchActivity"), app.activities.map { it.javaClass.simpleName })
    }

    @Test
    fun theFilterFromTheSearchNarrowsItsListAndKeepsTheTypedText() {
        val app = home()
        app.click("edit_search")
        app.type("edit_search", "na")
        assertTrue(app.waitFor { app.rows() == 4 })
        app.click("filter")
        assertEquals(8, (app.view("recycler_view_category") as RecyclerView).adapter!!.itemCount)
        // Order-by row 0 and cuisine rows 3 and 5, chosen after bt_clean_filter.
        app.filter(0, 3, 5) // nearest first; Italiana, Açaí
        app.type("seekbar_tax_delivery", "5")
        app.click("bt_filter")
        assertTrue(app.waitFor { app.top is SearchActivity && app.titles() == listOf("Cantina da Nonna") })
        // Filtering must keep the text typed before the filter screen was opened.
        assertEquals("na", app.text("edit_search"))
    }
}
