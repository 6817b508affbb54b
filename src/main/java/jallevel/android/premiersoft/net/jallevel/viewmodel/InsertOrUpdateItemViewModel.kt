/*
 * Drives a screen that puts a dish into the shared order held by SendOrderRepository, either as a
 * new line or by rewriting a cart line passed in for editing. onReceiveBundle must run before
 * postReceiveBundle: the first decides the mode, the second fills product and restaurant for
 * editing and then calls fetch. Taps on complements and quantities change the product's complement
 * quantities in place and republish screenState, with the button state from complementsIsSelected
 * set before WithResult. onClickAddProduct then replaces the edited line, merges into a matching
 * line, appends a new one, or reports RestaurantDifferent, after which
 * onClickEmptyCartAndAddProduct can clear the order and retry.
 */
package jallevel.android.premiersoft.net.jallevel.viewmodel

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData

import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.menu.Complement
import jallevel.android.premiersoft.net.jallevel.model.menu.ItemsMenuComplement
import jallevel.android.premiersoft.net.jallevel.model.menu.Product
import jallevel.android.premiersoft.net.jallevel.repository.SendOrderRepository
import jallevel.android.premiersoft.net.jallevel.util.CoroutineViewModel
import jallevel.android.premiersoft.net.jallevel.util.getProduct
import jallevel.android.premiersoft.net.jallevel.util.getRestaurant
import jallevel.android.premiersoft.net.jallevel.util.getSendOrderItem
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.DisableButton
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.EnableButton
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.Init
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.Load
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.ProductAddSucess
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.Reload
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.RestaurantDifferent
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.UpdateItemSucess
import jallevel.android.premiersoft.net.jallevel.view.states.InsertOrUpdateItemState.WithResult

import kotlinx.coroutines.launch

open class InsertOrUpdateItemViewModel(application: Application) : CoroutineViewModel(application), LifecycleObserver {

    /**
     * Starts at Init from the init block; it is always set through value, which LiveData accepts
     * only on the main thread.
     */
    var screenState = MutableLiveData<InsertOrUpdateItemState>()
    val throwableError = MutableLiveData<Throwable>()
    /**
     * Set by onReceiveBundle when adding and by postReceiveBundle when editing; reading it before
     * either throws UninitializedPropertyAccessException. The click handlers edit its complements
     * and quantity in place.
     */
    lateinit var product: Product
    lateinit var restaurant: Restaurant
    /**
     * Non-null means edit mode (see isUpdateItem); its id, note and complements are what
     * onClickAddProduct uses to find the line to replace.
     */
    var sendOrderItems: SendOrderItems? = null

    init {
        screenState.value = Init
    }

    override fun onReceiveBundle(bundle: Bundle) {
        sendOrderItems = bundle.getSendOrderItem()
        // In edit mode product and restaurant stay unset here and are taken from the cart line in
        // postReceiveBundle.
        if(sendOrderItems == null){
            product = bundle.getProduct()
            restaurant = bundle.getRestaurant()
        }
    }

    override fun postReceiveBundle() {
        sendOrderItems?.let {
            // Throws if the edited line has no product; a line without a restaurant gets a default
            // Restaurant, which is passed on when the line is rewritten.
            product = it.product!!
            restaurant = it.restaurant ?: Restaurant()
            // The line's note, which the bag may have changed since the product was added.
            product.observation = it.observation
        } ?: kotlin.run {
            // A new add always starts at one unit, whatever quantity the bundled product carried.
            product.quantity = 1
        }
        fetch()
    }

    fun fetch() {
        screenState.value = Load
        loadData()
    }

    private fun loadData() {
        // The button state is set first and WithResult last, the same order the click handlers
        // use.
        launch {

            when {
                complementsIsSelected() -> screenState.value = EnableButton
                else -> screenState.value = DisableButton
            }

            screenState.value = WithResult
        }
    }

    fun reload() {
        screenState.value = Reload
        loadData()
    }

    fun onClickOptional(itemMenu: ItemsMenuComplement, item: Complement) {
        setQuantityOptional(itemMenu)
        // Choosing an option leaves its group with exactly one unit, so that group's own rule
        // passes.
        if(complementsIsSelected())
            screenState.value = EnableButton
        screenState.value = WithResult
    }

    // Adds the new quantity to every cart item with the same id, note and complements
    private fun isComplementsEquals(productItemAdd:SendOrderItems):Boolean{
        // Becomes true once any line matched, which the caller reads as the item already being in
        // the cart; by then the quantity has been added.
        var complementsMatched = false
        SendOrderRepository.getSendOrder().items.forEachIndexed { index, productItem ->
            if(productItem.itemId.equals(productItemAdd.itemId, true) && productItem.itemAdd.size == productItemAdd.itemAdd.size &&
                isObservationEquals(productItem, productItemAdd)) {
                // With no complements on either side, the id, size and note checks are enough to
                // merge.
                if(productItem.itemAdd.isEmpty() && productItemAdd.itemAdd.isEmpty()){
                    SendOrderRepository.getSendOrder().items.get(index).quantity = SendOrderRepository.getSendOrder().items.get(index).quantity  + productItemAdd.quantity
                    complementsMatched = true
                }else{
                    var complementEquals = true
                    // A complement id missing from the cart line, or present with a different
                    // quantity, breaks equality; e.g. cart {a:2}, new {a:2} match, new {a:1} or
                    // {b:2} does not.
                    productItemAdd.itemAdd.forEach { complementAdd ->
                        if(productItem.itemAdd.none { it.id.equals(complementAdd.id, true) })
                            complementEquals = false
                        productItem.itemAdd.forEach {complementItem ->
                            if(complementAdd.id.equals(complementItem.id,true) && complementAdd.quantity != complementItem.quantity)
                                complementEquals = false
                        }
                    }

                    if(complementEquals) {
                        SendOrderRepository.getSendOrder().items.get(index).quantity = SendOrderRepository.getSendOrder().items.get(index).quantity  + productItemAdd.quantity
                        complementsMatched = true
                    }
                }
            }
        }
        return complementsMatched
    }

    fun onClickItemQuantity(itemMenu: ItemsMenuComplement, item: Complement) {
        setQuantityQuantitative(itemMenu)
        when {
            complementsIsSelected() -> screenState.value = EnableButton
            else -> screenState.value = DisableButton
        }
        screenState.value = WithResult
    }

    // Every complement must pass its rule: the first one that does not decides false
    private fun complementsIsSelected(): Boolean {
        // Starts false, so a product with no complements, or a null list, yields false and a
        // disabled button. A complement with none of the three flags keeps the previous
        // complement's result.
        var isSelected = false
        product.complements?.forEach { complement ->
            if (complement.isQuantitativeRequired) {
                val quantitativyRequired: Int = complement.min
                // The !! throws if the complement has no menu or items.
                val quantityComplementSelected: Int = complement.menu?.items?.fold(0) { total, next ->
                    total + next.quantity
                }!!
                // E.g. min 2 with item quantities 1 and 0: the fold gives 1, 1 >= 2 is false, and
                // the loop returns false.
                isSelected = (quantityComplementSelected >= quantitativyRequired)
            } else if (complement.isOptional) {
                val quantitativyRequired: Int = complement.min
                val quantityComplementSelected: Int = complement.menu?.items?.fold(0) { total, next ->
                    total + next.quantity
                }!!
                // An optional group needs only one unit selected, whatever its min.
                isSelected = (quantityComplementSelected >= 1)
            } else if (complement.isQuantitativeNotRequired) {
                isSelected = true
            }
            if (!isSelected) return false
        }

        return isSelected
    }

    private fun setQuantityOptional(itemMenu: ItemsMenuComplement) {
        // Makes the clicked option the only one in its group: e.g. quantities 1,0,0 and a click on
        // the third item become 0,0,1.
        product.complements.forEachIndexed { indexComplement, complement ->
            complement.menu.items.forEachIndexed { indexItem, itemsMenuComplement ->
                if (itemsMenuComplement.id == itemMenu.id) {
                    clearOptionalItem(indexComplement)
                    product.complements[indexComplement].menu.items[indexItem].quantity = 1
                }
            }
        }
    }

    private fun clearOptionalItem(indexComplement: Int) {
        for (i in product.complements[indexComplement].menu.items.indices) {
            product.complements[indexComplement].menu.items[i].quantity = 0
        }
    }

    private fun setQuantityQuantitative(itemMenu: ItemsMenuComplement) {
        product.complements.forEachIndexed { indexComplement, complement ->
            complement.menu.items.forEachIndexed { indexItem, itemsMenuComplement ->
                if (itemsMenuComplement.id == itemMenu.id)
                    product.complements[indexComplement].menu.items[indexItem].quantity = itemsMenuComplement.quantity
                }
        }
    }

    fun onClickMinus() {
        // Quantity never drops below one; at one the tap does nothing and no state is posted.
        if(product.quantity > 1) {
            product.quantity = product.quantity -1
            screenState.value = WithResult
        }
    }

    fun onAdd() {
        // No upper bound is checked.
        product.quantity = product.quantity +1
        screenState.value = WithResult
    }

    fun onClickAddProduct() {

        // Editing replaces the cart line being edited, without the restaurant check used when
        // adding: the one with the same dish, add-ons and note, which adding keeps apart.
        if (isUpdateItem()) {
            // Complements are compared as ordered lists of (id, quantity) pairs, so the same
            // add-ons in another order do not match. Every matching line is replaced, with
            // UpdateItemSucess posted for each; if none matches, no state is posted.
            SendOrderRepository
                .getSendOrder()
                .items
                .forEachIndexed { index, item ->
                    if (item.itemId.equals(sendOrderItems?.itemId, true) && item.observation == sendOrderItems?.observation &&
                        item.itemAdd.map { it.id to it.quantity } == sendOrderItems?.itemAdd?.map { it.id to it.quantity }) {
                        SendOrderRepository.getSendOrder().items[index] = SendOrderItems(product, restaurant).create()
                        screenState.value = UpdateItemSucess
                    }
                }
        }
        else {
            val productItemAdd = SendOrderItems(product, restaurant).create()

            if(restaurantIsEquals()){

                // isProductExistInCart is not a pure check: when it returns true,
                // isComplementsEquals has already added the new quantity to the matching lines, so
                // the else branch only resyncs totals and must not add it again.
                if(!isProductExistInCart(productItemAdd)) {
                    SendOrderRepository.getSendOrder().items.add(productItemAdd)
                    // The order's restaurant is recorded only when a new line is appended; a merge
                    // implies the cart already holds this restaurant.
                    SendOrderRepository.setRestaurant(restaurant)
                    screenState.value = ProductAddSucess
                }else {
                    setGroupQuantityProduct(productItemAdd)
                    screenState.value = ProductAddSucess

                }
            }else {
                screenState.value = RestaurantDifferent
            }
        }

    }

    private fun setGroupQuantityProduct(productItem:SendOrderItems) {
        // isComplementsEquals added the quantity to the merged lines: their products (which the
        // bag total reads) and line totals follow it.
        SendOrderRepository.getSendOrder().items.forEach {
            it.product?.quantity = it.quantity
            // E.g. finalPrice 12.5 and quantity 3 give 37.5; a missing finalPrice makes the total
            // 0. Every line is resynced, not only the merged ones.
            it.totalPrice = (it.finalPrice ?: 0f) * it.quantity
        }
    }

    private fun isUpdateItem() = sendOrderItems != null

    /**
     * The first line with the same id and note triggers isComplementsEquals, which scans the whole
     * cart itself, so the result is true exactly when some line matches fully, whichever same-id
     * line comes first.
     */
    private fun isProductExistInCart(productItem:SendOrderItems):Boolean {
        SendOrderRepository.getSendOrder().items.forEach{
            if(isProductIdEquals(it, productItem))
                if(isObservationEquals(it, productItem))
                    if(isComplementsEquals(productItem))
                        return true
        }
        return false
    }

    private fun isObservationEquals(cartItem:SendOrderItems, productItem:SendOrderItems):Boolean{
        // Case-sensitive: "No onion" and "no onion" count as different notes and keep the lines
        // apart.
        return cartItem.observation.equals(productItem.observation, false) || (cartItem.observation == null && productItem.observation == null)
    }

    private fun isProductIdEquals(cartItem:SendOrderItems, productItem:SendOrderItems):Boolean{
        return cartItem.itemId.equals(productItem.itemId)
    }

    /**
     * An empty order accepts any restaurant; otherwise the guids must match, ignoring case.
     */
    private fun restaurantIsEquals(): Boolean {
        return (SendOrderRepository.getSendOrder().items.isEmpty() || SendOrderRepository.getRestaurant().guid.equals(
            restaurant.guid,
            true
        ))
    }

    fun onClickEmptyCartAndAddProduct() {
        // When not editing, the add that follows always appends a new line, since the empty order
        // passes the restaurant check and has nothing to merge with.
        SendOrderRepository.clearSendOrder()
        onClickAddProduct()
    }

    fun onResultObservation(observation: String) {
        // Only the product changes here; the cart is touched when onClickAddProduct runs.
        product.observation = observation
    }
}
