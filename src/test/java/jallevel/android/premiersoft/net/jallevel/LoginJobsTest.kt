/*
 * Tests the app's logins against Backend's server: the e-mail code flow, the first-time
 * registration form and its checks, Facebook's sign-in, and the push registration that follows a
 * login. Login codes, saved users, tokens and devices are read from the server's store, and the
 * store keeps its users for the whole run. Each test therefore uses a fresh e-mail and CPF.
 * Several tests first register a user through Fixtures and then clear the app's saved login, so
 * the app starts as a guest who already has an account.
 */
package jallevel.android.premiersoft.net.jallevel

import android.content.Intent
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.iid.FirebaseInstanceId
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.addIsInsert
import jallevel.android.premiersoft.net.jallevel.util.addUserToken
import jallevel.android.premiersoft.net.jallevel.view.bag.BagActivity
import jallevel.android.premiersoft.net.jallevel.view.edit_data.InsertOrEditUserActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginChoiceActivity
import jallevel.android.premiersoft.net.jallevel.view.profile.LoginEmailCodeActivity
import jallevel.android.premiersoft.net.jallevel.viewmodel.LoginEmailCodeViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.facebook.FacebookActivity
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLog
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LoginJobsTest {

    /**
     * Read on each use, so it always reaches the Backend server that started.
     */
    private val store get() = Backend.server.store()

    /**
     * The first user in the store's snapshot with that e-mail. A missing one throws.
     */
    private fun user(email: String) = store.snapshot()["users"].asJsonArray.map { it.asJsonObject }.first { it["email"].asString == email }

    /** A CPF no other test has used: the stand-in keeps its users for the whole run. */
    private fun cpf() = "%011d".format(Random.nextLong(10_000_000_000L, 99_999_999_999L)).let {
        "${it.take(3)}.${it.substring(3, 6)}.${it.substring(6, 9)}-${it.takeLast(2)}"
    }

    private fun AppDriver.requestCode(email: String): AppDriver {
        // Types the e-mail and asks for a code, then waits for the code screen.
        type("edit_email", email).click("custom_button_load")
        assertTrue(waitFor { top is LoginEmailCodeActivity })
        return this
    }

    /** Types the code into the six boxes; a whole code is sent. */
    private fun AppDriver.enterCode(code: String): AppDriver {
        code.forEachIndexed { i, c -> type("etCode${i + 1}", c.toString()) }
        // A shorter code is typed but not sent, so a test can finish it or change it by hand.
        return if (code.length == 6) click("custom_button_load") else this
    }

    /**
     * The message of the newest dialog, or null if there is no dialog.
     */
    private fun AppDriver.dialogText() = (dialogs().lastOrNull()?.findViewById<android.widget.TextView>(R.id.tvMsg))?.text?.toString()

    @Test
    fun aGuestLogsInByEmailCodeAndHomeGreetsThem() {
        Backend.start()
        val email = Fixtures.email("carlos")
        Fixtures.signIn(email, firstName = "Carlos")
        // Clears the saved login, so the app launches as a guest whose account already exists.
        MainRepository.get().clearAuthentication()

        val app = AppDriver().launch().click("image_side_menu").click("bt_email").requestCode(email)
        // the Application the view model asks to register the device
        val application = ViewModelProviders.of(app.top as FragmentActivity).get(LoginEmailCodeViewModel::class.java).getApplication<JallevelAplication>()
        app.enterCode(store.loginCode(email))

        assertTrue(app.waitFor { app.top is HomeActivity && app.text("text_user").contains("Carlos") })
        val stored = MainRepository.get().authentication
        assertEquals(email, stored.user!!.email)
        // The store maps the saved token to the id of the user the app logged in as.
        assertEquals(user(email)["id"].asString, store.snapshot()["tokens"].asJsonObject[stored.token].asString)
        // the push registration was asked for with the stored token (an internal field)
        assertEquals(stored.token, JallevelAplication::class.java.getDeclaredField("token").apply { isAccessible = true }.get(application))
    }

    @Test
    fun theEmailScreensRefuseAnInvalidEmailAndShowAWrongCode() {
        Backend.start()
        val app = AppDriver().launch(".view.profile.LoginEmailActivity")
        // The send button starts off while the e-mail is empty.
        assertFalse(app.view("custom_button_load").isEnabled)

        app.type("edit_email", "ana@exemplo").click("custom_button_load")
        assertEquals("E-mail inválido", app.dialogText())
        app.dialog("OK")

        val email = Fixtures.email("wrong.code")
        app.requestCode(email).enterCode("12345")
        // Five digits leave the button disabled. The sixth enables it, and the server then refuses
        // the code.
        assertFalse(app.view("custom_button_load").isEnabled)
        app.type("etCode6", "6").click("custom_button_load")
        assertTrue(app.waitFor { app.dialogText() == "Código inválido." })
        // A refused code saves no login.
        assertNull(MainRepository.get().authentication)
    }

    /** The device's back key, pressed and let go. */
    private fun AppDriver.backKey(): AppDriver {
        // Sent to the top activity as a real key press would be: ACTION_DOWN, then ACTION_UP.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        settle()
        return this
    }

    @Test
    fun theEmailScreensCloseOnTheBackKeyAndGoOnOnceTurned() {
        Backend.start()
        val email = Fixtures.email("turned")
        Fixtures.signIn(email)
        MainRepository.get().clearAuthentication()
        val app = AppDriver().launch(".view.profile.LoginChoiceActivity").click("bt_email").backKey()
        // Back on the e-mail screen returns to the login choice.
        assertTrue(app.top is LoginChoiceActivity)

        // Rotating after typing checks that the typed e-mail survives the activity being
        // recreated, and the request still goes out.
        app.click("bt_email").type("edit_email", email).rotate().click("custom_button_load")
        assertTrue(app.waitFor { app.top is LoginEmailCodeActivity })
        val code = store.loginCode(email)
        // The same with the code: five digits, the sixth, a rotation, then the send.
        app.enterCode(code.take(5)).type("etCode6", code.takeLast(1)).rotate().click("custom_button_load")
        assertTrue(app.waitFor { app.top is HomeActivity })
    }

    @Test
    fun aNewUserCompletesTheirRegistrationAndHomeGreetsThem() {
        Backend.start()
        val email = Fixtures.email("dora")
        // An e-mail the server has not seen, so the code leads to the user form instead of Home.
        val app = AppDriver().launch(".view.profile.LoginEmailActivity").requestCode(email).enterCode(store.loginCode(email))
        assertTrue(app.waitFor { app.top is InsertOrEditUserActivity })

        app.type("etFullName", "Dora").type("etLastName", "Reis").type("etCpf", cpf()).type("etPhone", "(47) 99876-5432")
            .click("fmTerms").click("custom_button_load")
        assertTrue(app.waitFor { app.dialogText() == "Cadastro realizado com sucesso!" })
        app.dialog("OK")

        assertTrue(app.waitFor { app.top is HomeActivity && app.text("text_user").contains("Dora") })
        val saved = user(email)
        // The terms are accepted in the form, yet the saved user has JSON null for them.
        assertTrue(saved["terms"].isJsonNull)
        assertEquals("Reis", saved["lastName"].asString)
        assertEquals("47", saved["ddd"].asString)
        // (47) 99876-5432 is saved as ddd 47 and number 998765432, with the mask removed.
        assertEquals("998765432", saved["number"].asString)
    }

    @Test
    fun theUserFormReportsTheFirstMissingFieldTheTermsAnInvalidPhoneAndTheServersRefusal() {
        Backend.start()
        // This user's CPF is the one the server will later refuse as taken.
        val taken = Fixtures.signIn()
        MainRepository.get().clearAuthentication()
        val email = Fixtures.email("eli")
        UserRepositoryKt().sendCodeToEmail(JSONObject().put("user", email)).awaitValue()
        // Logs the new e-mail in through the repository. The token goes to the form in its intent,
        // as the app would pass it.
        val newUser = UserRepositoryKt().validateCode(JSONObject().put("user", email).put("pass", store.loginCode(email))).awaitValue().data!!
        // a number the token's user already holds must not hide an invalid phone
        newUser.user!!.number = "999887766"
        val app = AppDriver().launch(".view.edit_data.InsertOrEditUserActivity",
            Intent().apply { addUserToken(newUser); addIsInsert(true) })

        app.type("etLastName", "Souza").type("etCpf", cpf()).type("etPhone", "(47) 99876-5432").click("custom_button_load")
        // No first name: this check comes before the terms.
        assertEquals("Por favor informe o seu nome.", app.dialogText())
        app.dialog("OK").type("etFullName", "Eli").click("custom_button_load")
        // The name is filled and the phone is valid, so the missing terms are reported.
        assertEquals("É preciso aceitar os termos de uso.", app.dialogText())
        app.dialog("OK").type("etPhone", "(47) 9988").click("custom_button_load")
        // Terms still not accepted, yet the short phone is reported, so the phone is checked
        // before the terms.
        assertEquals("Por favor informe o seu telefone.", app.dialogText())

        // the server refuses a CPF already taken, and the token saved for the request is dropped
        val takenCpf = taken.user!!.cpf!!.let { "${it.take(3)}.${it.substring(3, 6)}.${it.substring(6, 9)}-${it.takeLast(2)}" }
        app.dialog("OK").type("etPhone", "(47) 99876-5432").type("etCpf", takenCpf).click("fmTerms").click("custom_button_load")
        assertTrue(app.waitFor { app.dialogText() == "CPF/CNPJ já cadastrado." })
        // After the refusal no login is saved.
        assertNull(MainRepository.get().authentication)
    }

    /** Fills the registration form as a person would and goes on to Home. */
    private fun AppDriver.register(first: String, last: String): AppDriver {
        // A fresh CPF on every call, so it never clashes with a stored user.
        type("etFullName", first).type("etLastName", last).type("etCpf", cpf()).type("etPhone", "(48) 99123-4567")
            .click("fmTerms").click("custom_button_load")
        assertTrue(waitFor { dialogText() == "Cadastro realizado com sucesso!" })
        return dialog("OK")
    }

    /**
     * A user whose facebookId matches, or null if there is none.
     */
    private fun facebookUser(facebookId: String) = store.snapshot()["users"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["facebookId"].asString == facebookId }

    @Test
    fun aPersonNewToTheBackendSignsInWithFacebookRegistersAndThenGoesStraightHome() {
        Backend.start()
        // The person Facebook's sign-in answers for during this login.
        System.setProperty("facebook.person", "helena.prado@example.com")
        val app = AppDriver().launch().click("image_side_menu").click("bt_facebook")
        // Facebook's web login answered by its stand-in, then the Graph "me" request and the backend
        assertTrue(app.waitFor { app.top is InsertOrEditUserActivity })
        // The server already holds the Facebook user before the form is sent.
        assertNotNull(facebookUser("100000000000101"))
        // the token is kept only once the registration is done
        assertNull(MainRepository.get().authentication)
        app.register("Helena", "Prado")
        assertTrue(app.waitFor { app.top is HomeActivity && app.text("text_user").contains("Helena") })
        assertEquals("100000000000101", facebookUser("100000000000101")!!["facebookId"].asString)
        // The login saved after registration belongs to that same server user.
        assertEquals(facebookUser("100000000000101")!!["id"].asString, MainRepository.get().authentication.user!!.id)

        MainRepository.get().clearAuthentication()
        // A second Facebook login by a registered person skips the form.
        val again = AppDriver().launch(".view.profile.LoginChoiceActivity").click("bt_facebook")
        assertTrue(again.waitFor { again.top is HomeActivity && again.text("text_user").contains("Helena") })
    }

    @Test
    fun fromTheBagFacebookSendsANewPersonToRegistrationAndClosingItsLoginCancels() {
        Backend.start()
        Fixtures.fillBag("2", 204)
        val app = AppDriver().launch(".view.bag.BagActivity")
        // nobody signed in to Facebook: its login page stays open, and closing it cancels
        System.setProperty("facebook.person", "none")
        app.click("bt_facebook")
        // With nobody signed in, the login page stays on top.
        assertTrue(app.top is FacebookActivity && app.dialogs().isNotEmpty())
        app.back()
        // Closing it reaches the login callback's onCancel, seen through its log tag.
        assertTrue(ShadowLog.getLogsForTag("onCancel").isNotEmpty())
        assertTrue(app.top is BagActivity)

        // Now a person is signed in, and the same button leads to registration.
        System.setProperty("facebook.person", "otavio.lins@example.com")
        app.click("bt_facebook")
        assertTrue(app.waitFor { app.top is InsertOrEditUserActivity })
        assertNotNull(facebookUser("100000000000102"))
    }

    @Test
    fun afterALoginTheDeviceIsRegisteredForPushWithTheEndpointSnsMadeForItsToken() {
        Backend.start()
        val email = Fixtures.email("push")
        Fixtures.signIn(email)
        MainRepository.get().clearAuthentication()
        val app = AppDriver().launch(".view.profile.LoginEmailActivity").requestCode(email).enterCode(store.loginCode(email))
        assertTrue(app.waitFor { app.top is HomeActivity })

        // Play services' instance id, Cognito, SNS, then the backend's user/device
        assertTrue(app.waitFor(10_000) { user(email)["devices"].asJsonArray.size() > 0 })
        val instanceId = FirebaseInstanceId.getInstance().instanceId
        assertTrue(app.waitFor { instanceId.isComplete })
        val token = instanceId.result!!.token
        // The device saved on the server is the SNS endpoint made for this app instance's push
        // token.
        assertEquals(Backend.aws.endpointArn(token), user(email)["devices"].asJsonArray.single().asString)
    }
}
