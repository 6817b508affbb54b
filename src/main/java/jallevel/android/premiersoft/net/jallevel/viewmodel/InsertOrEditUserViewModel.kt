/*
 * Drives a form that either registers a new user or edits an existing one. onReceiveBundle stores
 * the token and mode, and postReceiveBundle then picks the starting screen state, so the two must
 * run in that order. goForward checks the fields, copying them into the token's user as it goes.
 * It then builds a JSON body and hands it to insertUser or updateUser. Those launch coroutines
 * that call the repository and report progress through screenState and failures through
 * throwableError.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson

import jallevel.android.premiersoft.net.jallevel.JallevelAplication as ApplicationJalleVel
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.MessageError
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getIsInsert
import jallevel.android.premiersoft.net.jallevel.util.getUserToken
import jallevel.android.premiersoft.net.jallevel.view.states.EditUserState

import kotlinx.coroutines.launch

import org.json.JSONObject

import retrofit2.HttpException

class InsertOrEditUserViewModel(application: Application): CoroutineViewModel(application), LifecycleObserver {
    var userToken: UserToken? = null
    lateinit var message: Message
    /**
     * Stays true until onReceiveBundle reads the mode, so a missing bundle leaves the form in
     * insert mode.
     */
    private var isInsert: Boolean = true
    /**
     * Flipped by onClickTerms and consulted only in insert mode.
     */
    var acepptTerms: Boolean = false
    var screenState = MutableLiveData<EditUserState>()
    val throwableError = MutableLiveData<Throwable>()

    private lateinit var _userRepository: UserRepositoryKt

    // Falls back to a default repository when none was injected
    private val userRepository: UserRepositoryKt
        get() {
            if (!this::_userRepository.isInitialized)
                _userRepository = UserRepositoryKt()
            return _userRepository
        }

    init { screenState.value = EditUserState.Init }

    /**
     * The primary constructor's init block has already run, so screenState starts as Init here
     * too.
     */
    constructor(application: Application, userRepository: UserRepositoryKt): this(application) {
        _userRepository = userRepository
    }

    override fun onReceiveBundle(bundle: Bundle) {
        userToken = bundle.getUserToken()
        isInsert = bundle.getIsInsert()
    }

    /**
     * In insert mode the first name is blanked so the form starts empty, while edit mode keeps the
     * stored values.
     */
    override fun postReceiveBundle() {
        if (userToken != null){
            if(isInsert){
                userToken?.user?.firstName = ""
                screenState.value = EditUserState.Insert
            }else{
                screenState.value = EditUserState.Edit
            }
        }else{
            // A message-less Exception marks a bundle that carried no token.
            throwableError.value = Exception()
            screenState.value = EditUserState.Error
        }
    }

    fun goForward(firstName: String, lastName: String, cpf: String, number: String){

        val isFieldsInvalid = areFieldsInvalid(firstName, lastName, cpf, number)

        // areFieldsInvalid runs first, so the token's user is updated even when the terms are
        // refused. In edit mode the short circuit skips isAcceptTerms, so NotAcceptTerms is never
        // posted.
        if(!isFieldsInvalid && (!isInsert || isAcceptTerms())) {
            val params = JSONObject()
            params.put("firstName", firstName)
            params.put("lastName", lastName)
            // Keeps digits only, for example "123.456.789-09" becomes "12345678909".
            params.put("document", cpf.replace("[^0-9]".toRegex(), ""))
            params.put("emailNotification", true)
            // For "(48) 99999-1234", ddd is "48" and number is "999991234".
            params.put("ddd", getDDD(number))
            params.put("number", getPhone(number))
            params.put("image","")

            if(isInsert)
                insertUser(params)
            else
                updateUser(params)
        }
    }

    private fun updateUser(jsonObject: JSONObject) {
        launch {
        try {
            screenState.value = EditUserState.Load
            // Authentication is saved and register() called only after the update succeeds.
            message = userRepository.updateAsync(jsonObject).await()

            MainRepository.get().saveAuthentication(userToken)
            (getApplication() as ApplicationJalleVel).register()

            screenState.value = EditUserState.UpdateSucess
        } catch ( ex: HttpException ){
            val error = ex.response()?.errorBody()?.string()
            try{
                val erroResponse = Gson().fromJson(error, MessageError::class.java)
                throwableError.value = Throwable(erroResponse.displayMessage)
            } catch (exceptionParsing: Exception){
                throwableError.value = ex
            }
            screenState.value = EditUserState.Error
        }
    }}

    private fun isAcceptTerms(): Boolean {
        if(!acepptTerms)
            screenState.value = EditUserState.NotAcceptTerms
        return acepptTerms
    }

    private fun insertUser(jsonObject: JSONObject){
        // Unlike update, authentication is saved before the request, which is why the failure path
        // clears it again.
        MainRepository.get().saveAuthentication(userToken)
        (getApplication() as ApplicationJalleVel).register()

        launch {
        try {
            screenState.value = EditUserState.Load
            this@InsertOrEditUserViewModel.message = userRepository.registerAsync(jsonObject).await()
            screenState.value = EditUserState.InsertSucess
        } catch (ex: HttpException) {
            MainRepository.get().clearAuthentication()
            val error = ex.response()?.errorBody()?.string()
            try{
                val erroResponse = Gson().fromJson(error, MessageError::class.java)
                throwableError.value = Throwable(erroResponse.displayMessage)
            } catch (exceptionParsing: Exception){
                throwableError.value = ex
            }
            screenState.value = EditUserState.Error
        }
    }}

    /**
     * Expects a "(DD)" prefix, and every caller reaches it only after isPhone has accepted the
     * input.
     */
    private fun getDDD(number: String): String {
        return number.substring(1, 3)
    }

    /**
     * Tries the 15-character layout with a nine-digit number first, then the 14-character one. For
     * "(48) 9999-1234" the first substring throws and the second gives "99991234", and anything
     * shorter yields "".
     */
    private fun getPhone(number: String): String {
        return try {
            number.substring(5, 15).replace("-","")
        } catch (ex: Exception){
            try {
                number.substring(5, 14).replace("-","")
            } catch (ex2: Exception){
                ""
            }

        }
    }

    /**
     * The values are written into the user before any check, so rejected input still changes the
     * token. The first empty field posts FieldEmpty and returns true.
     */
    private fun areFieldsInvalid(firstName: String, lastName: String, cpf: String, number: String): Boolean {
        userToken?.user?.firstName = firstName
        userToken?.user?.lastName = lastName
        userToken?.user?.cpf = cpf
        if(isPhone(number)){
            userToken?.user?.ddd = getDDD(number)
            userToken?.user?.number = getPhone(number)
            if (firstName.isEmpty() ) {
                screenState.value = EditUserState.FieldEmpty
                return true
            } else if (lastName.isEmpty() ) {
                screenState.value = EditUserState.FieldEmpty
                return true
            } else if (cpf.isEmpty() ) {
                screenState.value = EditUserState.FieldEmpty
                return true
            } else if (number.isEmpty() && !isPhone(number) ) {
                screenState.value = EditUserState.FieldEmpty
                return true
            } else {
                return false
            }
        }else{
            screenState.value = EditUserState.FieldEmpty
            return true
        }
    }

    /**
     * Only the length is tested: any string of at least 14 characters passes, whatever its
     * characters are.
     */
    private fun isPhone(phone: String): Boolean {
        return try {
            phone.substring(5, 15).replace("-","")
            phone.substring(1, 3)
            true
        } catch (ex: Exception){
            try {
                phone.substring(5, 14).replace("-","")
                phone.substring(1, 3)
                true
            } catch (ex2: Exception){
                false
            }

        }
    }

    /**
     * Called by the view on each tap, so the stored flag mirrors an even or odd number of clicks.
     */
    fun onClickTerms() {
        acepptTerms = !acepptTerms
    }



}
