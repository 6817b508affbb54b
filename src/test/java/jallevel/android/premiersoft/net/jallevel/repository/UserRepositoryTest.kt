/*
 * Runs UserRepositoryKt against Backend.server through the email-code login. requestCode asks the
 * server to send a code and reads that code back from the server's store, and validate posts it
 * with the address. The tests check that a wrong code gives the server's message and the right one
 * a UserToken, that a new user whose token is saved in MainRepository can register and then read
 * its data, and that after clearAuthentication an authorised call fails with 401.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.Backend
import jallevel.android.premiersoft.net.jallevel.awaitValue
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    private val server = Backend.server
    private val repository = UserRepositoryKt()

    private fun requestCode(email: String): String {
        assertTrue(ApiResponse.isSuccess(repository.sendCodeToEmail(JSONObject().put("user", email)).awaitValue()))
        return server.store().loginCode(email)
    }

    private fun validate(email: String, code: String) =
        repository.validateCode(JSONObject().put("user", email).put("pass", code)).awaitValue()

    @Test
    fun theEmailCodeGivesATokenAndAWrongCodeTheServersMessage() {
        val code = requestCode("ana@example.com")

        // Picks a code that differs from the real one. It is 000000, or 111111 when the real code
        // happens to be 000000.
        val wrong = validate("ana@example.com", if (code == "000000") "111111" else "000000")
        assertEquals("Código inválido.", wrong.exception!!.message!!.trim())

        val token: UserToken = validate("ana@example.com", code).data!!
        assertTrue(token.token!!.isNotEmpty())
        assertEquals("ana@example.com", token.user!!.email)
    }

    @Test
    fun aNewUserCompletesRegistrationWithTheStoredToken() {
        val token = validate("bia@example.com", requestCode("bia@example.com")).data!!
        // terms is set until registration is complete: the app sends a new user to register
        assertNotNull(token.user!!.terms)
        MainRepository.get().saveAuthentication(token)

        val body = JSONObject().put("firstName", "Bia").put("lastName", "Lima").put("document", "52998224725")
            .put("ddd", "48").put("number", "999887766").put("image", "").put("emailNotification", true)
        runBlocking { repository.registerAsync(body).await() }

        val user = runBlocking { repository.getUserData() }
        assertNull(user.terms)
        assertEquals("Bia", user.firstName)
    }

    @Test
    fun anAuthorisedCallWithoutATokenFailsWithTheServersMessage() {
        MainRepository.get().clearAuthentication()
        // getUserData throws the HttpException instead of returning an error result. It is caught
        // here, and null means the call did not fail.
        val error = try {
            runBlocking { repository.getUserData() }
            null
        } catch (e: HttpException) {
            e
        }
        assertEquals(401, error!!.code())
        // ApiResponse.error wraps the exception into a response whose exception carries the
        // server's display message.
        assertEquals("Sessão expirada. Faça login novamente.", ApiResponse.error<Any>(error).exception!!.message!!.trim())
    }
}
