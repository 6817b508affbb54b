/*
 * Wraps the address endpoints of the IAddress service as suspend functions and adds a fixed list
 * of states. Each network method moves to Dispatchers.IO, calls create on ApiClient.getClient()
 * anew, runs the request in an async child and awaits its result. Only insert changes its input
 * before sending. No state is kept between calls, so they can be made in any order.
 */
package jallevel.android.premiersoft.net.jallevel.repository

import jallevel.android.premiersoft.net.jallevel.model.AddressCepModel
import jallevel.android.premiersoft.net.jallevel.model.AddressModel
import jallevel.android.premiersoft.net.jallevel.model.CityModel
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.Shipment
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IAddress
import jallevel.android.premiersoft.net.jallevel.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AddressRepositoryKt {

/**
 * withContext does not return until its async child finishes, so the outer await gets a result
 * that is already complete. A failed request is rethrown from withContext.
 */
suspend fun fetch(): AddressModel = withContext(Dispatchers.IO) {
    return@withContext async {
        ApiClient.getClient().create(IAddress::class.java).getAddresses()
    }
}.await()


/**
 * The service response is awaited but dropped, so callers learn only whether the call succeeded or
 * threw.
 */
suspend fun delete(id:String){
    withContext(Dispatchers.IO) {
        return@withContext async {
            ApiClient.getClient().create(IAddress::class.java).deleteAddresses(id)
        }
    }.await()
}
/**
 * The CEP string goes to the service as given, with no formatting or checking here.
 */
suspend fun fetchByCEP(CEP: String): AddressCepModel = withContext(Dispatchers.IO) {
    return@withContext async {
        ApiClient.getClient().create(IAddress::class.java).getAddressesByCEP(CEP)
    }
}.await()

/**
 * getShipmentAsync yields a deferred value, so it is awaited inside to return the Shipment itself. A null
 * address is passed through unchanged.
 */
suspend fun fetchShipment(restaurantId: String,address:String?): Shipment = withContext(Dispatchers.IO) {
    return@withContext async {
        ApiClient.getClient().create(IAddress::class.java).getShipmentAsync(restaurantId,address).await()
    }
}.await()

suspend fun fetchCities(UF: String): CityModel = withContext(Dispatchers.IO) {
    return@withContext async {
        ApiClient.getClient().create(IAddress::class.java).getCities(UF)
    }
}.await()


/**
 * The JSON object is turned into a string before ApiClient builds the request body. The Message is
 * taken from the deferred that registerAsync returns, awaited inside the child.
 */
suspend fun insert(jsonObject: JSONObject): Message = withContext(Dispatchers.IO) {
    return@withContext async {
        val requestBody = ApiClient.parseToRequestBody(jsonObject.toString())
        ApiClient.getClient().create(IAddress::class.java).registerAsync(requestBody).await()
    }
}.await()

/**
 * As in fetchShipment, the service call yields a deferred that is awaited inside the async child.
 */
suspend fun updateAddressMain(id: String): Message = withContext(Dispatchers.IO) {
    return@withContext async {
        ApiClient.getClient().create(IAddress::class.java).updateAddressMainAsync(id).await()
    }
}.await()

/**
 * Builds a new list on each call: 27 entries with ids 1 to 27, in alphabetical order by name.
 */
fun fetchState(): List<State> {
    // The ArrayList is returned typed as a read-only List, so callers cannot add entries without a
    // cast.
    val data = ArrayList<State>()
    data.add(State(1, "Acre", "AC"))
    data.add(State(2, "Alagoas", "AL"))
    data.add(State(3, "Amapá", "AP"))
    data.add(State(4, "Amazonas", "AM"))
    data.add(State(5, "Bahia", "BA"))
    data.add(State(6, "Ceará", "CE"))
    data.add(State(7, "Distrito Federal", "DF"))
    data.add(State(8, "Espírito Santo", "ES"))
    data.add(State(9, "Goiás", "GO"))
    data.add(State(10, "Maranhão", "MA"))
    data.add(State(11, "Mato Grosso", "MT"))
    data.add(State(12, "Mato Grosso do Sul", "MS"))
    data.add(State(13, "Minas Gerais", "MG"))
    data.add(State(14, "Pará", "PA"))
    data.add(State(15, "Paraíba", "PB"))
    data.add(State(16, "Paraná", "PR"))
    data.add(State(17, "Pernambuco", "PE"))
    data.add(State(18, "Piauí", "PI"))
    data.add(State(19, "Rio de Janeiro", "RJ"))
    data.add(State(20, "Rio Grande do Norte", "RN"))
    data.add(State(21, "Rio Grande do Sul", "RS"))
    data.add(State(22, "Rondônia", "RO"))
    data.add(State(23, "Roraima", "RR"))
    data.add(State(24, "Santa Catarina", "SC"))
    data.add(State(25, "São Paulo", "SP"))
    data.add(State(26, "Sergipe", "SE"))
    data.add(State(27, "Tocantins", "TO"))
    return data
}
}
