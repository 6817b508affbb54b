/*
 * Checks through the shared MainRepository.get() instance that a saved UserToken is still there on
 * later get() calls, that saveUser swaps only its user and keeps the token, and that
 * clearAuthentication empties it.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.interfaces.User
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {

    private fun user(firstName: String) =
        User("7", firstName, "Souza", "", "ana@example.com", "48", "999990000", null, 0, null, null, null, emptyList(), "1")

    @Test
    fun keepsTheTokenAcrossInstancesAndClearsItOnSignOut() {
        // JallevelAplication.onCreate has initialised the repository
        MainRepository.get().saveAuthentication(UserToken(user("Ana"), "token-1"))
        // Bia replaces Ana as the stored user while token-1 stays, which the assertions below
        // check. When no token is stored, saveUser stores nothing, as the second test checks.
        MainRepository.get().saveUser(user("Bia"))

        val stored = MainRepository.get().authentication
        assertEquals("token-1", stored.token)
        assertEquals("Bia", stored.user!!.firstName)

        MainRepository.get().clearAuthentication()
        assertNull(MainRepository.get().authentication)
    }

    @Test
    fun savingAUserWithoutATokenStoresNothing() {
        MainRepository.get().saveUser(user("Ana"))
        assertNull(MainRepository.get().authentication)
    }
}
