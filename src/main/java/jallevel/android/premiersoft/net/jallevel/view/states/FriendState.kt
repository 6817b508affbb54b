/*
 * Defines the possible states as singleton objects that carry no data, so a state is recognised
 * only by identity or type.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * This class is open rather than sealed, so a when over it needs an else branch, and subclasses
 * may be declared elsewhere.
 */
open class FriendState{
    object Init : FriendState()
    object Load : FriendState()
    object Error : FriendState()
    object WithResult : FriendState()
    object AddMoreSucess : FriendState()
    object EnableButtonContinue  : FriendState()
    object DisableButtonContinue : FriendState()
    object ResultEmpty : FriendState()
    object DeleteSucess : FriendState()
    object AddFriendSucess : FriendState()
    object FriendAlreadyadded : FriendState()
    object LowerValue : FriendState()
}
