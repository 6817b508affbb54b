/*
 * Robolectric tests of the address flows: the address list and its main choice, deletion, the
 * bag's address change, CEP look-up, the insert form with its state and city pickers, the refresh,
 * the offline failures and the view models' validation. Each test starts Backend, and most sign in
 * through Fixtures. Tests then either drive activities with AppDriver and check the screen text,
 * or call a view model directly and record its screenState values. The looper is paused, so
 * results posted to the main thread appear only when it is idled, which is why until and waitFor
 * exist. stored reads the server's store to check what was really saved.
 */
package jallevel.android.premiersoft.net.jallevel

import android.content.Intent
import android.os.Looper
import android.widget.CompoundButton
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.addAddressCep
import jallevel.android.premiersoft.net.jallevel.util.addIsInsert
import jallevel.android.premiersoft.net.jallevel.view.address.InsertOrUpdateAddressActivity
import jallevel.android.premiersoft.net.jallevel.view.address.SelectCityAddressActivity
import jallevel.android.premiersoft.net.jallevel.view.settings.SettingsActivity
import jallevel.android.premiersoft.net.jallevel.view.states.AddressState
import jallevel.android.premiersoft.net.jallevel.view.states.CEPState
import jallevel.android.premiersoft.net.jallevel.view.states.InserOrEditAddressState
import jallevel.android.premiersoft.net.jallevel.view.states.OrdersState
import jallevel.android.premiersoft.net.jallevel.viewmodel.AddressViewModel
import jallevel.android.premiersoft.net.jallevel.viewmodel.CEPViewModel
import jallevel.android.premiersoft.net.jallevel.viewmodel.InsertOrUpdateAddressViewModel
import jallevel.android.premiersoft.net.jallevel.viewmodel.SelectStateAddressViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * In paused mode, tasks posted to the main looper wait until the test idles it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AddressJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The signed-in user's addresses as the stand-in holds them. */
    private fun stored() = Backend.server.store().snapshot().getAsJsonArray("addresses").map { it.asJsonObject }
        .filter { it["userId"].asString == MainRepository.get().authentication.user!!.id }

    /**
     * This reads the rbMain radio button inside the given row of recycler_view.
     */
    private fun checked(driver: AppDriver, row: Int) = (driver.view("rbMain", driver.row("recycler_view", row)) as CompoundButton).isChecked

    /** Runs the main looper until [done] holds: the view models post their results there. */
    private fun until(done: () -> Boolean) {
        // The deadline is ten seconds, after which the assertion fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling runs the posted tasks; the short sleep gives background work time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Every value set afterwards is appended in order, so states.last() is the newest state.
     */
    private fun <T> MutableLiveData<T>.recorded() = mutableListOf<T>().also { seen -> observeForever { seen += it } }

    @Test
    fun myAddressesListsThemSetsTheMainOneAndDeletesOne() {
        Backend.start()
        Fixtures.signIn()
        Fixtures.addAddress("Casa")
        val work = Fixtures.addAddress("Trabalho", "01310100", "1578")
        val driver = AppDriver().launch(SettingsActivity::class.java.name, Intent(app, SettingsActivity::class.java).putExtra("count", 0))

        driver.click("Meus endereços")
        assertTrue(driver.waitFor { driver.screen().contains("Trabalho") })
        // Casa was added first and shows as main in row 0.
        assertTrue(checked(driver, 0))

        driver.clickRow("recycler_view", 1, "rbMain")
        assertTrue(driver.waitFor { !checked(driver, 0) })
        assertTrue(checked(driver, 1))
        // The server now holds the main flags in insertion order: Casa false, Trabalho true.
        assertEquals(listOf(false, true), stored().map { it["main"].asBoolean })

        // edit mode shows the delete icons; Confirm ends it
        driver.click("menu")
        // The screen text lists the visible delete icon by its id.
        assertTrue(driver.screen().contains("#imgDelete"))
        driver.click("custom_button_load")
        assertFalse(driver.screen().contains("#imgDelete"))

        driver.click("menu")
        driver.clickRow("recycler_view", 0, "imgDelete")
        // Deletion waits for the confirmation dialog's yes button.
        driver.dialog("Sim")
        assertTrue(driver.waitFor { driver.screen().contains("Endereco excluído com sucesso.") })
        driver.dialog("OK")
        // The quotes match the row label only, not other text that might contain Casa.
        assertTrue(driver.waitFor { !driver.screen().contains("\"Casa\"") })
        // Only Trabalho is left on the server after the delete.
        assertEquals(listOf(work.id), stored().map { it["id"].asString })
    }

    @Test
    fun theBagsChangeAddressMakesTheChosenMainOneTheDeliveryAddress() {
        Backend.start()
        Fixtures.signIn()
        Fixtures.addAddress("Casa")
        Fixtures.addAddress("Trabalho", "01310100", "1578")
        // The bag needs a restaurant; the finally block resets it and the delivery address,
        // because both are held in SendOrderRepository and would otherwise leak into later tests.
        SendOrderRepository.setRestaurant(Restaurant(guid = "2"))
        try {
            val driver = AppDriver().launch(".view.bag.BagActivity")
            // The bag opens with the main address, which is the first one added.
            assertTrue(driver.waitFor { driver.text("tvAddAddressAlias") == "Casa" })

            driver.click("tvChangeAddress")
            assertTrue(driver.waitFor { driver.screen().contains("Trabalho") })
            driver.clickRow("recycler_view", 1, "rbMain")
            assertTrue(driver.waitFor { !checked(driver, 0) })
            driver.back()

            assertTrue(driver.waitFor { driver.text("tvAddAddressAlias") == "Trabalho" })
            // Going back from the picker updates both the screen and the repository's delivery
            // address.
            assertEquals("Trabalho", SendOrderRepository.getAddressDelivery().alias)
        } finally {
            SendOrderRepository.setRestaurant(Restaurant())
            SendOrderRepository.clearAddressDelivery()
        }
    }

    @Test
    fun aKnownCepFillsTheAddressForm() {
        Backend.start()
        Fixtures.signIn()
        val driver = AppDriver().launch(".view.address.CEPActivity")

        // The CEP is typed with its dash; the form is then filled from the server's look-up.
        driver.type("etCEP", "88010-400")
        driver.click("custom_button_load")

        assertTrue(driver.waitFor { driver.top is InsertOrUpdateAddressActivity })
        assertEquals("Rua Felipe Schmidt", driver.text("etAddress"))
        assertEquals("Florianópolis", driver.text("etCity"))
        assertEquals("SC", driver.text("etState"))
    }

    @Test
    fun anAddressIsInsertedWithTheStateAndCityPickers() {
        Backend.start()
        Fixtures.signIn()
        // fetchByCEP is called directly to build the address passed to the form; the !! fails the
        // test if the CEP is unknown.
        val cep = Fixtures.call { AddressRepositoryKt().fetchByCEP("89010001").toModel()!! }
        val driver = AppDriver().launch(InsertOrUpdateAddressActivity::class.java.name,
            Intent(app, InsertOrUpdateAddressActivity::class.java).also { it.addAddressCep(cep); it.addIsInsert(true) })

        driver.type("etHome", "Casa da praia")
        driver.type("etNumber", "77")
        driver.type("etAptoBlocoEtc", "Bloco B")
        driver.type("etReference", "Em frente ao farol")
        // a first touch on a field only focuses it, which opens its picker
        driver.view("etState").requestFocus()
        driver.settle()
        // Row 20 of the state list holds RS.
        driver.clickRow("recycler_view", 20)
        assertEquals("RS", driver.text("etState"))
        driver.view("etCity").requestFocus()
        driver.settle()
        // The cities load asynchronously after the state is chosen.
        assertTrue(driver.waitFor { driver.screen().contains("Porto Alegre") })
        driver.click("Porto Alegre")
        assertEquals("Porto Alegre", driver.text("etCity"))

        driver.click("custom_button_load")
        assertTrue(driver.waitFor { driver.screen().contains("Endereço cadastrado com sucesso!") })
        val saved = stored().single()
        // The cep stays the one looked up even though the state and city were changed in the
        // pickers.
        assertEquals(listOf("Casa da praia", "77", "Bloco B", "Em frente ao farol", "RS", "Porto Alegre", "89010001"),
            listOf("alias", "number", "complement", "reference", "state", "city", "cep").map { saved[it].asString })
        // As the user's only address, it is saved as the main one.
        assertTrue(saved["main"].asBoolean)
    }

    @Test
    fun theStatePickerOffersSergipe() {
        // No sign-in is needed just to open the picker.
        Backend.start()
        val driver = AppDriver().launch(InsertOrUpdateAddressActivity::class.java.name,
            Intent(app, InsertOrUpdateAddressActivity::class.java).also {
                it.addAddressCep(Fixtures.call { AddressRepositoryKt().fetchByCEP("89010001").toModel()!! }); it.addIsInsert(true)
            })
        driver.view("etState").requestFocus()
        driver.settle()
        // The state list has 27 rows, and row 25 holds SE.
        assertTrue(driver.screen().contains("(27 rows)"))
        driver.clickRow("recycler_view", 25)
        assertEquals("SE", driver.text("etState"))
    }

    @Test
    fun theCityPickersRefreshReloadsTheCities() {
        Backend.start()
        val driver = AppDriver().launch(InsertOrUpdateAddressActivity::class.java.name,
            Intent(app, InsertOrUpdateAddressActivity::class.java).also {
                it.addAddressCep(Fixtures.call { AddressRepositoryKt().fetchByCEP("01310100").toModel()!! }); it.addIsInsert(true)
            })
        driver.view("etCity").requestFocus()
        driver.settle()
        assertTrue(driver.waitFor { driver.screen().contains("Campinas") })
        val picker = driver.top as SelectCityAddressActivity
        // Emptying the view model's list means Campinas can appear again only through a reload.
        ViewModelProviders.of(picker)[SelectStateAddressViewModel::class.java].listCity.clear()

        val swipe = driver.view("swiperefresh") as SwipeRefreshLayout
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener field and calls it as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        driver.settle()

        assertTrue(driver.waitFor { driver.screen().contains("Campinas") })
    }

    @Test
    fun withoutNetworkTheInsertAndTheCitiesReportAnError() {
        Backend.start()
        Fixtures.signIn()
        val cep = Fixtures.call { AddressRepositoryKt().fetchByCEP("89010001").toModel()!! }
        val driver = AppDriver().launch(InsertOrUpdateAddressActivity::class.java.name,
            Intent(app, InsertOrUpdateAddressActivity::class.java).also { it.addAddressCep(cep); it.addIsInsert(true) })
        // No complement is typed; the form does not require one.
        driver.type("etHome", "Casa").type("etNumber", "77").type("etReference", "Em frente ao farol")
        Backend.offline {
            driver.click("custom_button_load")
            assertTrue(driver.waitFor { driver.dialogs().isNotEmpty() })
            // The dialog shows the connection exception's message.
            assertTrue(driver.text("tvMsg").startsWith("Failed to connect"))
            // Back closes the dialog before the city picker is opened.
            driver.back()
            driver.view("etCity").requestFocus()
            driver.settle()
            val picker = ViewModelProviders.of(driver.top as SelectCityAddressActivity)[SelectStateAddressViewModel::class.java]
            // The city picker reports failure through OrdersState.Error.
            assertTrue(driver.waitFor { picker.screenState.value == OrdersState.Error })
        }
        // Neither the insert nor the cities reached the server.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun theCepLookUpAsksForACepAndRejectsAnUnknownOne() {
        Backend.start()
        val model = CEPViewModel(app)
        val states = model.screenState.recorded()

        model.getAddressByCEP("")
        // An empty CEP is rejected synchronously, so no waiting is needed.
        assertEquals(CEPState.FieldEmpty, states.last())

        model.getAddressByCEP("00000-000")
        until { states.last() == CEPState.Error }
        // An unknown CEP fails only after the look-up returns, carrying this message.
        assertEquals("CEP inválido.", model.throwableError.value!!.message)
    }

    @Test
    fun theFormNeedsEveryFieldButTheComplementAndARefusedInsertShowsTheReason() {
        Backend.start()
        Fixtures.signIn()
        val model = InsertOrUpdateAddressViewModel(app)
        val states = model.screenState.recorded()
        model.postReceiveBundle()
        // Without a bundle, the form view model reports Error.
        assertEquals(InserOrEditAddressState.Error, states.last())

        val cep = Fixtures.call { AddressRepositoryKt().fetchByCEP("89201100").toModel()!! }
        model.onReceiveBundle(Intent().also { it.addAddressCep(cep); it.addIsInsert(true) }.extras!!)
        model.postReceiveBundle()
        // An Insert bundle with a looked-up address puts the form into Insert mode.
        assertEquals(InserOrEditAddressState.Insert, states.last())

        model.goForward("Casa", "Rua do Príncipe", "10", "", "Rua do Príncipe", "Joinville", "SC", "Praça")
        // An empty fourth argument, the complement, keeps forward enabled.
        assertEquals(InserOrEditAddressState.EnableForward, states.last())
        model.goForward("Casa", "Rua do Príncipe", "10", "Apto 1", "Rua do Príncipe", "Joinville", "SC", "")
        // An empty last argument, the reference, disables forward.
        assertEquals(InserOrEditAddressState.DisableEnableForward, states.last())

        // the stand-in refuses an address without a number; the app shows the HTTP reason
        model.onClickInsertOrUpdate("Casa", "Rua do Príncipe", "", "", "Rua do Príncipe", "Joinville", "SC", "Praça")
        until { states.last() == InserOrEditAddressState.Error }
        assertEquals("Bad Request", model.throwableError.value!!.message)
        // The refused insert leaves nothing on the server.
        assertTrue(stored().isEmpty())
    }

    @Test
    fun settingOrDeletingAnAddressThatIsGoneFails() {
        Backend.start()
        Fixtures.signIn()
        val gone = Fixtures.addAddress()
        // The address is deleted on the server behind the view model's back.
        Fixtures.call { AddressRepositoryKt().delete(gone.id) }
        val model = AddressViewModel(app)
        val states = model.screenState.recorded()

        model.updateAdressMain(gone)
        // Making the missing address main fails with Error.
        until { states.last() == AddressState.Error }
        model.onClickDelete(gone)
        // Deleting it fails with DeleteError.
        until { states.last() == AddressState.DeleteError }

        model.load()
        // A reload finds no addresses and reports ResultEmpty.
        until { states.last() == AddressState.ResultEmpty }
    }
}
