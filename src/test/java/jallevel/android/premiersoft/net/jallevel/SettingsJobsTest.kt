/*
 * Covers the settings side menu and the screens it reaches: each row's destination, sign-out, the
 * guest menu with its pending-orders counter, profile editing saved to the backend, the terms and
 * privacy pages, the FAQ with its answer search, and screens launched directly by class name.
 * Tests sign in through Fixtures, read MainRepository's authentication to check sign-out, and read
 * Backend's store snapshot to check what was saved. Menu rows are addressed by index in
 * rvRestaurantsFavorites, so a change to the menu's order moves every index used here.
 */
package jallevel.android.premiersoft.net.jallevel

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.forgot_my_password.ForgotMyPasswordActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginChoiceActivity
import jallevel.android.premiersoft.net.jallevel.view.settings.PrivacyPolicy
import jallevel.android.premiersoft.net.jallevel.view.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsJobsTest {

    /**
     * Text of tvMsg in the newest dialog, or null when no dialog or view is there, so waitFor can
     * poll it without throwing.
     */
    private fun AppDriver.dialogText() = dialogs().lastOrNull()?.findViewById<TextView>(R.id.tvMsg)?.text?.toString()

    @Test
    fun theSideMenuOpensEachRowsScreenAndSignOutLeavesAGuestHome() {
        Backend.start()
        Fixtures.signIn(firstName = "Gil")
        val app = AppDriver().launch().click("image_side_menu")
        assertTrue(app.waitFor { app.text("tvUser") == "Oi, Gil!" })

        // Rows 0, 7 and 9 are left out: row 0 opens the profile, row 7 leaves the app through an
        // intent and row 9 signs out, and the last two are checked after the loop.
        val screens = mapOf(1 to "AddressActivity", 2 to "OrdersActivity", 3 to "ChoicePaymentActivity", 4 to "FavoriteRestaurantsActivity",
            5 to "CouponsActivity", 6 to "AboutVersionActivity", 8 to "FaqActivity")
        for ((row, screen) in screens) {
            app.clickRow("rvRestaurantsFavorites", row)
            assertEquals(screen, app.top.javaClass.simpleName)
            // Back returns to the side menu before the next row is tapped.
            app.back()
        }
        app.clickRow("rvRestaurantsFavorites", 7)
        // The last outside intent wraps the real one in EXTRA_INTENT, whose data is a mailto: URI;
        // the menu itself stays on top.
        assertEquals("mailto", app.outsideIntents.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.scheme)
        assertTrue(app.top is SettingsActivity)

        app.clickRow("rvRestaurantsFavorites", 9)
        assertTrue(app.top is HomeActivity)
        // Sign-out clears the stored authentication, and Home shows no user name.
        assertNull(MainRepository.get().authentication)
        assertEquals("", app.text("text_user"))
    }

    @Test
    fun aLoginWithoutAUserGetsTheGuestMenuAndTheOrdersRowCountsPendingOrders() {
        // A saved token with a null user, for which the menu must fall back to the guest rows.
        MainRepository.get().saveAuthentication(UserToken(null, "no-user"))
        // The count extra shows as the orders row's counter.
        val app = AppDriver().launch(".view.settings.SettingsActivity", Intent().putExtra("count", 2))
        // screen() reports the list's size, here ten rows.
        assertTrue(app.screen().contains("(10 rows)"))
        assertEquals("2", app.row("rvRestaurantsFavorites", 2).findViewById<TextView>(R.id.tot_orders).text)
        // in landscape fewer rows show: scrolled to the end and back up, the row gets a holder
        // whose counter another row hid
        RuntimeEnvironment.setQualifiers("+land")
        app.rotate()
        for (row in 9 downTo 0) app.row("rvRestaurantsFavorites", row)
        assertTrue(app.row("rvRestaurantsFavorites", 2).findViewById<TextView>(R.id.tot_orders).isShown)
        app.clickRow("rvRestaurantsFavorites", 0)
        assertTrue(app.top is LoginChoiceActivity)
    }

    @Test
    fun theSettingsMenuTurnedShowsOneMenu() {
        val app = AppDriver().launch(".view.settings.SettingsActivity", Intent().putExtra("count", 2)).rotate()
        // After recreation, the activity must not stack a second menu fragment on the restored
        // one.
        assertEquals(1, (app.top as FragmentActivity).supportFragmentManager.fragments.size)
    }

    @Test
    fun editingMyProfileSavesItAndShowsIt() {
        Backend.start()
        val token = Fixtures.signIn(firstName = "Eva")
        val app = AppDriver().launch().click("image_side_menu").clickRow("rvRestaurantsFavorites", 0)
        assertTrue(app.top is InsertOrEditUserActivity)
        assertEquals("Eva", app.text("etFullName"))

        // The phone is typed with its mask; the server stores just the digits after the area code,
        // 987654321, as checked below.
        app.type("etFullName", "Evelyn").type("etPhone", "(51) 98765-4321").click("custom_button_load")
        assertTrue(app.waitFor { app.dialogText() == "Dados atualizados com sucesso!" })
        app.dialog("OK")
        // Confirming the success dialog returns to Home, whose header must show the new name.
        assertTrue(app.waitFor { app.top is HomeActivity && app.text("text_user").contains("Evelyn") })

        // The saved record is found by the signed-in user's id; first throws if it is missing.
        val saved = Backend.server.store().snapshot()["users"].asJsonArray.map { it.asJsonObject }.first { it["id"].asString == token.user!!.id }
        assertEquals("Evelyn", saved["firstName"].asString)
        assertEquals("987654321", saved["number"].asString)
        // Opened again, the profile must show the saved name.
        app.click("image_side_menu").clickRow("rvRestaurantsFavorites", 0)
        assertEquals("Evelyn", app.text("etFullName"))
    }

    @Test
    fun aboutThisVersionOpensTheTermsAndThePrivacyPolicy() {
        // Row 0 of the about screen opens the terms, row 1 the privacy policy.
        val app = AppDriver().launch(".view.settings.AboutVersionActivity").clickRow("rvRestaurantsFavorites", 0)
        assertEquals("Termos de uso", app.text("tv_toolbar_title"))
        assertTrue(app.text("tvTermsOfUse").isNotEmpty())

        app.back().clickRow("rvRestaurantsFavorites", 1)
        assertTrue(app.top is PrivacyPolicy)
        assertEquals("Política de privacidade", app.text("tv_toolbar_title"))
        // The policy is checked in the data the WebView was last loaded with.
        assertTrue(shadowOf(app.view("wvPrivacyPolicy") as WebView).lastLoadData.data.contains("Não vendemos seus dados"))
    }

    @Test
    fun helpListsTheFaqOpensOneAnswerAtATimeAndSearchesTheAnswers() {
        Backend.start()
        Fixtures.signIn()
        val app = AppDriver().launch(".view.faq.FaqActivity")
        // The FAQ loads after launch, so the wait is for its eight rows.
        assertTrue(app.waitFor { app.screen().contains("(8 rows)") })
        fun answerShown(row: Int) = app.row("recycler_view", row).findViewById<android.view.View>(R.id.view_answer).isShown

        // Opening row 4 after row 1 must close row 1: one answer is open at a time, and tapping an
        // open row closes it.
        app.clickRow("recycler_view", 1).clickRow("recycler_view", 4)
        assertTrue(answerShown(4))
        assertFalse(answerShown(1))
        app.clickRow("recycler_view", 4)
        assertFalse(answerShown(4))

        // the answers are searched, not the questions
        app.type("edit_search", "DINHEIRO")
        // Two rows remain for DINHEIRO: its section's header and the one question whose answer
        // matches.
        assertTrue(app.waitFor { app.screen().contains("(2 rows)") })
        assertEquals("Pagamento", app.text("text_header"))
        assertEquals("Quais formas de pagamento são aceitas?", app.text("text_question"))
    }

    @Test
    fun theScreensNothingStartsOpenOnTheirOwnAndDoWhatTheirCodeSetsOut() {
        Backend.start()
        Fixtures.signIn()
        val details = AppDriver().launch(".view.settings.SettingDetailsActivity")
        // Signed in, the details screen lists three rows, and row 2 signs out back to Home.
        assertTrue(details.screen().contains("(3 rows)"))
        details.clickRow("recycler_view", 2)
        assertTrue(details.top is HomeActivity)
        assertNull(MainRepository.get().authentication)

        // UserRepository.changePassword is an empty body: the screen only reports success
        val password = AppDriver().launch(".view.password.ChangePasswordActivity")
        assertEquals("Alterar senha", password.text("tv_toolbar_title"))
        // Tapped with empty fields, the required-field error lands on the current password.
        password.click("bt_change_paswword")
        assertEquals("Campo obrigatório", (password.view("et_current_password") as EditText).error.toString())
        password.type("et_current_password", "antiga").type("et_new_password", "nova123").click("bt_change_paswword")
        assertEquals("Senha alterada.", ShadowToast.getTextOfLatestToast())
        password.click("bt_forgot_password")
        assertTrue(password.top is ForgotMyPasswordActivity)
        assertEquals("Esqueceu sua senha?", password.text("tv_toolbar_title"))

        val login = AppDriver().launch(".view.profile.LoginActivity")
        assertTrue(login.top is LoginActivity)
        // Going up from a login opened on its own finishes it.
        login.up()
        assertTrue(login.activities.none { it is LoginActivity })
    }

    @Test
    fun settingDetailsListsTheGuestMenuAndReportsALoginItCantReadAsAMenuError() {
        assertTrue(AppDriver().launch(".view.settings.SettingDetailsActivity").screen().contains("\"Avaliar o app\""))

        // An auth value that can't be parsed sits in the auth preferences; the screen must report
        // the failed read with a toast ending in Error.
        RuntimeEnvironment.getApplication().getSharedPreferences("auth", 0).edit().putString("PREFS_AUTH_INTEGRATION", "{").commit()
        AppDriver().launch(".view.settings.SettingDetailsActivity")
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Error"))
    }
}
