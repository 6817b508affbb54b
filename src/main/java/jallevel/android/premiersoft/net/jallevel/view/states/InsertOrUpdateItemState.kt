/*
 * Defines the states as data-free singleton objects under an open class, so other code may add
 * further subclasses.
 */
package jallevel.android.premiersoft.net.jallevel.view.states

/**
 * This class is not sealed, so a when over it needs an else branch. Any state it does not list
 * falls into that branch.
 */
open class InsertOrUpdateItemState{
    object Init : InsertOrUpdateItemState()
    object Load : InsertOrUpdateItemState()
    object Error : InsertOrUpdateItemState()
    object WithResult : InsertOrUpdateItemState()
    object ResultEmpty : InsertOrUpdateItemState()
    object Reload : InsertOrUpdateItemState()
    object EnableButton  : InsertOrUpdateItemState()
    object DisableButton : InsertOrUpdateItemState()
    object ProductAddSucess : InsertOrUpdateItemState()
    object RestaurantDifferent : InsertOrUpdateItemState()
    object TESTE : InsertOrUpdateItemState()
    object UpdateItemSucess: InsertOrUpdateItemState()
}
