/*
 * Manages the list of friends an order total is split with, and drives a friend screen by setting
 * FriendState values on screenState. init() reads the authentication token. addMoreItems asks the
 * credit card repository to split the order total across the current rows plus two, and appends a
 * row only when the returned share is at least 10. addNewFriend validates an e-mail through the
 * user repository and stores the result at the given row unless another row already holds that
 * user id. Failures set throwableError first and then the Error state, so observers of Error can
 * read the cause.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.Message
import jallevel.android.premiersoft.net.jallevel.model.interfaces.User
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserFriend
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.repository.CreditCardRepositoryKt
import jallevel.android.premiersoft.net.jallevel.repository.MainRepository
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.repository.UserRepositoryKt
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.toMessageHttpException
import jallevel.android.premiersoft.net.jallevel.view.states.FriendState

import kotlinx.coroutines.launch

import retrofit2.HttpException

class FriendViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {
    /**
     * Pending share from the last successful getSplit call; both addMoreItems overloads compare it
     * against 10.
     */
    var valueTotal: Float = 0f
    lateinit var userToken: UserToken
    /**
     * One entry per friend row on screen; a list index is the row position passed to addNewFriend
     * and onClickDelete.
     */
    var listFriends: ArrayList<UserFriend> = arrayListOf()
    var screenState: MutableLiveData<FriendState> = MutableLiveData()
    val throwableError = MutableLiveData<Throwable>()
    private lateinit var _repository: CreditCardRepositoryKt

    // Created lazily on first access
    private val repository: CreditCardRepositoryKt
        get() {
            if (!::_repository.isInitialized) {
                _repository =
                    CreditCardRepositoryKt()
            }
            return _repository
        }
    var message: Message = Message("", "", false)
    var repositoryUser = UserRepositoryKt()
    /**
     * -1 means no deletion is pending, since real row positions start at 0.
     */
    var lastDelete: Int = -1

    init {
        // Gives observers a defined state before init() has finished.
        screenState.value = FriendState.Init
    }

    fun init() {
        launch {
            try {
                // userToken is lateinit, so reading it before this assignment succeeds throws.
                userToken = MainRepository.get().authentication
                screenState.value = FriendState.WithResult
            } catch (e: Throwable) {
                throwableError.value = e
                screenState.value = FriendState.Error
            }
        }
    }

    fun onNotFocusChange(email: String, position: Int) {
        addNewFriend(position, email)
    }

    private fun addNewFriend(position: Int, email: String) {
        // The row that was just deleted is not validated again
        if (lastDelete == position) {
            // The skip happens once: after onClickDelete(2), the first addNewFriend(2, ...)
            // returns and resets the marker, and the next one for row 2 is validated.
            lastDelete = -1
            return
        }

        // Set before the coroutine starts, so Load shows while emailValid runs.
        screenState.value = FriendState.Load
        launch {
            try {
                val friend = repositoryUser.emailValid(email)
                // A friend already in another row is not added twice
                if (listFriends.withIndex().any { (index, it) -> index != position && it.user?.id == friend.user?.id }) {
                    screenState.value = FriendState.FriendAlreadyadded
                    return@launch
                }
                var isFilled = false
                // The row the e-mail was typed in gets the validated friend, not the other empty
                // rows; position is used as well when that row already held a friend.
                listFriends.forEachIndexed { index, it ->
                    if (index == position && listFriends[index].user?.id.isNullOrEmpty()) {
                        listFriends[index] = friend
                        isFilled = true
                    }
                }

                // If the row already held a friend, that friend is replaced; a position past the
                // list end throws and ends in the Error state.
                if (!isFilled) {
                    listFriends[position] = friend
                }

                screenState.value = FriendState.AddFriendSucess
            } catch (httpException: HttpException) {
                // The HTTP failure is reduced to its display message before it reaches
                // throwableError.
                throwableError.value = Throwable(httpException.toMessageHttpException().displayMessage)
                screenState.value = FriendState.Error
            } catch (e: Throwable) {
                throwableError.value = e
                screenState.value = FriendState.Error
            }
        }
    }

    fun addMoreItems() {
        launch {
            try {
                // Splits across the rows plus two; with 3 rows the total is split 5 ways, and a
                // splitPendency of 8 would give LowerValue without adding a row.
                val count = listFriends.size + 2
                valueTotal = repository.getSplit(SendOrderRepository.getOrderTotal(), count).splitPendency
                // Checked only when getSplit answered, so a failure keeps its Error state.
                if (valueTotal < 10) {
                    screenState.value = FriendState.LowerValue
                } else {
                    listFriends.add(userFriendEmpty())
                    screenState.value = FriendState.AddMoreSucess
                }
            } catch (httpException: HttpException) {
                throwableError.value = Throwable(httpException.toMessageHttpException().displayMessage)
                screenState.value = FriendState.Error
            } catch (e: Throwable) {
                throwableError.value = e
                screenState.value = FriendState.Error
            }
        }
    }

    /**
     * Same flow as addMoreItems(), but the new row starts with the given e-mail.
     */
    fun addMoreItems(email: String) {
        launch {
            try {
                val count = listFriends.size + 2
                valueTotal = repository.getSplit(SendOrderRepository.getOrderTotal(), count).splitPendency
                if (valueTotal < 10) {
                    screenState.value = FriendState.LowerValue
                } else {
                    listFriends.add(userFriendEmpty(email))
                    screenState.value = FriendState.AddMoreSucess
                }
            } catch (httpException: HttpException) {
                throwableError.value = Throwable(httpException.toMessageHttpException().displayMessage)
                screenState.value = FriendState.Error
            } catch (e: Throwable) {
                throwableError.value = e
                screenState.value = FriendState.Error
            }
        }
    }

    fun onClickDelete(position: Int) {
        // Set before removal, so the focus-loss event that follows for this position is ignored by
        // addNewFriend.
        lastDelete = position
        // Throws if position is outside the list; lastDelete has already been changed by then.
        listFriends.removeAt(position)
        screenState.value = FriendState.DeleteSucess
    }

    /**
     * Validates the last row again when it has an e-mail; the !! throws if that row's user is
     * null.
     */
    fun onVisibilityChanged() {
        if (listFriends.isNotEmpty()
            && !listFriends[listFriends.lastIndex].user!!.email.isNullOrEmpty()
        ) {
            onNotFocusChange(
                listFriends[listFriends.lastIndex].user!!.email.toString(),
                listFriends.lastIndex
            )
        }
    }

    fun afterTextChanged(email: String) {
        // Only the last row is edited, and an empty list makes lastIndex -1, so this throws.
        listFriends[listFriends.lastIndex].user!!.email = email
    }

    private fun userFriendEmpty(): UserFriend {
        // A row built from blank strings, zero, false flags and an empty address list.
        return UserFriend(User("", "", "", "", "", "", "", "", 0, false, false, false, arrayListOf<Address>(), ""), "", "")
    }

    private fun userFriendEmpty(email: String): UserFriend {
        // The e-mail is passed as the fifth User argument, the same slot that is blank in the
        // overload above.
        return UserFriend(User("", "", "", "", email, "", "", "", 0, false, false, false, arrayListOf<Address>(), ""), "", "")
    }
}
