/*
 * Drives the bag screen by reading and updating the order held in SendOrderRepository, and reports
 * progress to the view through screenState and throwableError. Once a bundle has been handled,
 * postReceiveBundle checks that an order exists and then loads the user's addresses. The address
 * flagged main becomes the delivery address, and that starts a shipping fetch whose success
 * enables the button. The other methods handle a Facebook login check, a coupon and an item
 * observation, and each one ends by posting a new state.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.toModel
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.network.ApiResponse
import jallevel.android.premiersoft.net.jallevel.repository.AddressRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.toMessageHttpException
import jallevel.android.premiersoft.net.jallevel.view.states.GenericState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class BagViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver {


    /**
     * Assigned only in validateFacebook on a successful response, so isFirstLogin must not run
     * before that.
     */
    lateinit var userToken: UserToken

    private var _repositoryAddress: AddressRepositoryKt? = null
    /**
     * Built on first read and reused for the life of this view model.
     */
    private val repositoryAddress: AddressRepositoryKt get() {
        if (_repositoryAddress == null)
            _repositoryAddress = AddressRepositoryKt()
        return _repositoryAddress!!
    }

    private var _userRepository: UserRepositoryKt? = null
    private val userRepository: UserRepositoryKt get() {
        if (_userRepository == null)
            _userRepository = UserRepositoryKt()
        return _userRepository!!
    }

    /**
     * init sets this to Init, so observers get a value before any fetch.
     */
    var screenState: MutableLiveData<GenericState> = MutableLiveData()
    val throwableError = MutableLiveData<Throwable>()
    /**
     * Set by the caller before applyObs, which matches it by reference.
     */
    var itemEdit: SendOrderItems? = null

    init {
        screenState.value = GenericState.Init
    }

    /**
     * Holds the addresses from the last fetch, and both fetchAddressMain and fetchShipment clear
     * it.
     */
    private var listAddress = ArrayList<Address>()

    /**
     * Address loading starts only when an order already exists; otherwise the screen goes straight
     * to Error.
     */
    override fun postReceiveBundle() {
        if (SendOrderRepository.getSendOrder() != null) {
            fetchAddressMain()
        } else {
            throwableError.value = Throwable("")
            screenState.value = GenericState.Error
        }
    }

    override fun onReceiveBundle(bundle: Bundle) {

    }

    /**
     * On an HttpException the list stays empty, and the finally block picks the outcome from the
     * list alone. An empty list posts Error and then WithResult. Otherwise every address flagged
     * main is stored as the delivery address, its id is written as text to the order's addressId,
     * and a shipping fetch is launched for it.
     */
    private fun fetchAddressMain() = launch {
        try {
            listAddress.clear()
            listAddress.addAll(repositoryAddress.fetch().toModel())
        } catch (e: HttpException) {
            listAddress.clear()
            listAddress.addAll(arrayListOf())
        } finally {
            if (listAddress.isEmpty()) {
                screenState.value = GenericState.Error
                screenState.value = GenericState.WithResult
            } else {
                listAddress.forEach { addressItem ->
                    // Verifica o endereço principal
                    if (addressItem.main) {
                        SendOrderRepository.setAddressDelivery(addressItem)
                        SendOrderRepository.getSendOrder().addressId = SendOrderRepository.getAddressDelivery()?.id.toString()
                        fetchShipment()
                    }
                }
            }
        }
    }

    /**
     * Asks for the shipping cost using the restaurant guid and the delivery address id. Success
     * posts EnableButton, and an HttpException leaves its readable message in throwableError and
     * posts Error. The finally block then posts WithResult in both cases, so that is the last
     * state observers see.
     */
    private fun fetchShipment() = launch {
        try {
            listAddress.clear()
            SendOrderRepository.setShipment(repositoryAddress.fetchShipment(
                SendOrderRepository.getRestaurant().guid, SendOrderRepository.getAddressDelivery()?.id
            ))
            screenState.value = GenericState.EnableButton
        } catch (e: HttpException) {
            throwableError.value = e
            throwableError.value = Throwable(e.toMessageHttpException().displayMessage)
            screenState.value = GenericState.Error
        } finally {
            screenState.value = GenericState.WithResult
        }
    }

    /**
     * Posts Load before the address fetch is launched, so the view can show progress first.
     */
    fun fetch() {
        screenState.value = GenericState.Load
        fetchAddressMain()
    }

    /**
     * Gives the items list of the order held in SendOrderRepository.
     */
    fun getItems(): MutableList<SendOrderItems> {
        return SendOrderRepository.getSendOrder().items
    }

    /**
     * Sends facebookId and facebookToken as the JSON body and observes the reply. On success it
     * stores the token, and then either posts FirstLoginWithFacebook without saving or saves the
     * authentication and posts FacebookAuthenticate. A failure posts the exception text and Error.
     */
    fun validateFacebook(token: String, facebookId: String, data: JSONObject) {
        try {
            val body = JSONObject()
            body.put("facebookId", facebookId)
            body.put("facebookToken", token)
            userRepository.validateFacebook(body).observeForever { response ->
                if (ApiResponse.isSuccess(response)) {
                    userToken = response?.data!!

                    if (isFirstLogin()) {
                        screenState.value = GenericState.FirstLoginWithFacebook
                    } else  {
                        MainRepository.get().saveAuthentication(userToken)
                        screenState.value = GenericState.FacebookAuthenticate
                    }
                } else {
                    throwableError.value = Exception(response?.exception.toString())
                    screenState.value = GenericState.Error
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun isFirstLogin(): Boolean {
        // False when either user or terms is null.
        return userToken.user?.terms != null
    }

    /**
     * Stores the coupon on the order, then posts WithResult so observers refresh.
     */
    fun applyCoupon(coupon: Coupon) {
        SendOrderRepository.setCoupon(coupon)
        screenState.value = GenericState.WithResult
    }

    /**
     * This property and the three after it read SendOrderRepository each time they are accessed,
     * so nothing is cached here.
     */
    val restaurant: Restaurant get() = SendOrderRepository.getRestaurant()

    val address: Address get() = SendOrderRepository.getAddressDelivery()

    val coupon: Coupon get() = SendOrderRepository.getCoupon()

    val shipment: Float get() = SendOrderRepository.getShipment().shipment

    /**
     * If itemEdit is null or not in the list, no item changes, but WithResult is still posted.
     */
    fun applyObs(newObservation: String) {
        for ((index, item) in SendOrderRepository.getSendOrder().items.withIndex()) {
            // Only the line being edited gets the observation, not other lines of the same dish.
            if (itemEdit === item) {
                SendOrderRepository.getSendOrder().items[index].observation = newObservation
            }
        }

        screenState.value = GenericState.WithResult
    }
}
