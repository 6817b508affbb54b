/*
 * Builds the settings menu entries according to whether MainRepository holds an authenticated
 * user, and reports the outcome through screenState. createMenu picks one of two fixed sets of
 * three entries, appends them to settingDetailsList and sets CreateMenuSucess. Any throwable is
 * stored in throwableError and turns the state into CreateMenuError. The bundle hooks do nothing.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import jallevel.android.premiersoft.net.jallevel.model.EnumSettingDetails
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.view.states.SettingDetailsState

class SettingDetailsViewModel(application: Application) : ParcelableViewModel(application),
    LifecycleObserver {
    var screenState: MutableLiveData<SettingDetailsState> = MutableLiveData()
    val throwableError = MutableLiveData<Throwable>()
    /**
     * Entries are only appended, never cleared, so calling createMenu twice leaves six entries.
     */
    var settingDetailsList: MutableList<EnumSettingDetails>

    init {
        screenState.value = SettingDetailsState.Init
        settingDetailsList = mutableListOf()
    }


    override fun onReceiveBundle(bundle: Bundle) {

    }

    fun createMenu(){
        try {
            // With a user the menu is EDIT_DATA, ABOUT_VERSION, EXIT_ACCOUNT; otherwise it is
            // ABOUT_VERSION, EVALUATE_APP, CLEAR_HISTORIC.
            if (isUserExist()) createMenuWithUser() else createMenuWithoutUser()
        }catch (error: Throwable){
            throwableError.value = error
            screenState.value = SettingDetailsState.CreateMenuError
        }
    }


    private fun createMenuWithUser(){
        settingDetailsList.add(EnumSettingDetails.EDIT_DATA)
        settingDetailsList.add(EnumSettingDetails.ABOUT_VERSION)
        settingDetailsList.add(EnumSettingDetails.EXIT_ACCOUNT)

        screenState.value = SettingDetailsState.CreateMenuSucess
    }

    private fun createMenuWithoutUser(){
        settingDetailsList.add(EnumSettingDetails.ABOUT_VERSION)
        settingDetailsList.add(EnumSettingDetails.EVALUATE_APP)
        settingDetailsList.add(EnumSettingDetails.CLEAR_HISTORIC)

        screenState.value = SettingDetailsState.CreateMenuSucess
    }


    private fun isUserExist(): Boolean {
       // The safe call makes a null authentication count as no user, the same as a null user.
       return (MainRepository.get().authentication?.user != null)
    }

    override fun postReceiveBundle() {

    }

}
