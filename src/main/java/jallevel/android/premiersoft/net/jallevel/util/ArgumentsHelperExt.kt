/*
 * Defines the extra keys and the extension functions that let screens put model objects, strings
 * and flags into an Intent and read them back from a Bundle. Each add function writes under one
 * constant, and the get function that pairs with it reads that same constant. Model getters cast
 * with as, so a missing or differently typed extra throws. The exceptions are getSendOrderItem,
 * which returns null, and the Float and Boolean readers, which fall back to a default.
 */
package jallevel.android.premiersoft.net.jallevel.util

import android.content.Intent
import android.os.Bundle

import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.AddressCep
import jallevel.android.premiersoft.net.jallevel.model.City
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.model.OrderSucess
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.State
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines
import jallevel.android.premiersoft.net.jallevel.model.interfaces.Order
import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderPendency
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrder
import jallevel.android.premiersoft.net.jallevel.model.interfaces.SendOrderItems
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserToken
import jallevel.android.premiersoft.net.jallevel.model.menu.Product

import java.util.ArrayList

/**
 * Key used by both addSendOrderItems and getSendOrderItem.
 */
const val SendOrderItems = "SendOrderItems"
const val USER = "USER"
const val ADDRESS = "ADDRESS"
const val LIST_CUSINES = "LIST_CUSINES"
const val PRODUCT = "PRODUCT"
const val ADDRESS_CEP = "ADDRESS_CEP"
const val RESTAURANT = "RESTAURANT"
/**
 * Has the same value as ORDER, so addOrder and addSendOrder write one shared extra. Whichever add
 * runs last wins, and getOrder and getSendOrder both read that one value.
 */
const val SEND_ORDER = "ORDER"
const val ORDER = "ORDER"
const val CUISINE = "CUISINE"
const val CNPJCPF = "CNPJCPF"
const val IS_INSERT = "IS_INSERT"
const val USER_TOKEN = "USER_TOKEN"
const val CITY = "CITY"
const val LIST_RESTAURANT = "LIST_RESTAURANT"
const val LIST_DISH = "LIST_DISH"
const val DEFAULT_VALUE = -99
const val ORDER_PENDENCY = "ORDER_PENDENCY"
const val ORDER_SUCESS = "ORDER_SUCESS"
const val EMAIL = "EMAIL"
const val STATE = "STATE"
const val COUPON = "COUPON"
const val OBSERVATION = "OBSERVATION"
const val VALUE_ORDER= "VALUE_ORDER"

//==================================================================================================STATE E CIDADES
fun Intent.addUserToken(user: UserToken) {
    // Pairs with Bundle.getUserToken, which reads this key back with getSerializable.
    this.putExtra(USER_TOKEN, user)
}
fun Intent.addAddressCep(address: AddressCep) {
    this.putExtra(ADDRESS_CEP, address)
}
fun Intent.addCity(city: City) {
    this.putExtra(CITY, city)
}
fun Intent.addState(state: State) {
    this.putExtra(STATE, state)
}
fun Intent.addCoupon(coupon: Coupon) {
    this.putExtra(COUPON, coupon)
}
fun Intent.addObservation(observation: String) {
    this.putExtra(OBSERVATION, observation)
}
fun Bundle.addObservation(observation: String) {
    // Stores the text with putString under OBSERVATION, which Bundle.getObservation reads back.
    this.putString(OBSERVATION, observation)
}

fun Intent.addEmail(email: String) {
    this.putExtra(EMAIL, email)
}

fun Intent.addValueOrder(valueOrder: Float) {
    this.putExtra(VALUE_ORDER, valueOrder)
}
//=======================================================================================================GET
fun Bundle.getUserToken(): UserToken {
    // Casts with as, so an absent USER_TOKEN makes the null cast throw instead of returning null.
    // The other Serializable getters behave the same way.
    return this.getSerializable(USER_TOKEN) as UserToken
}

fun Bundle.getAddresCEP(): AddressCep {
    return this.getSerializable(ADDRESS_CEP) as AddressCep
}

fun Bundle.getAddress(): Address {
    return this.getSerializable(ADDRESS) as Address
}
fun Bundle.getState(): State {
    return this.getSerializable(STATE) as State
}

fun Intent.getCoupon(): Coupon {
    // extras!! throws when the Intent carries no extras at all, and a missing COUPON key then
    // fails at the cast.
    return this.extras!!.get(COUPON) as Coupon
}
fun Bundle.getCity(): City {
    return this.getSerializable(CITY) as City
}
fun Bundle.getObservation(): String {
    return this.getString(OBSERVATION)
}
fun Intent.getObservation(): String {
    return this.getStringExtra(OBSERVATION)
}

fun Bundle.getEmail(): String {
    return this.getString(EMAIL)
}


fun Bundle.getValueOrder(): Float {
    // Falls back to 0f when VALUE_ORDER is absent, so a Bundle never given addValueOrder yields
    // 0.0.
    return this.getFloat(VALUE_ORDER, 0f)
}


//=========================================================================================================RESTAURANT
fun Bundle.addListRestaurant(restaurants: List<Restaurant>) {
    // The list must be an ArrayList at runtime, or the cast throws ClassCastException. The cast is
    // what makes it fit putSerializable's Serializable parameter.
    this.putSerializable(
        LIST_RESTAURANT,
        restaurants as ArrayList<Restaurant>)
}

fun Bundle.addListDishes(dishes: List<Product>) {
    this.putSerializable(
        LIST_DISH,
        dishes as ArrayList<Product>
    )
}

fun Intent.addListCusines(cusines: List<ICuisines.Cuisines>) {
    // Has the same ArrayList requirement as addListRestaurant, and the ArrayList type picks
    // putExtra's Serializable overload.
    this.putExtra(
        LIST_CUSINES, cusines as ArrayList<ICuisines.Cuisines>
    )
}

fun Bundle.addListCusines(cusines: List<ICuisines.Cuisines>) {
    this.putSerializable(
        LIST_CUSINES, cusines as ArrayList<ICuisines.Cuisines>
    )
}
fun Bundle.getRestaurant(): Restaurant {
    return this.getSerializable(RESTAURANT) as Restaurant
}
//=========================================================================================================CUISINES
fun Bundle.getListCusines(): List<ICuisines.Cuisines> {
    // Reads with the untyped get and an unchecked cast, so element types are not checked here, and
    // a mismatch shows up only when an element is used.
    return (this.get(LIST_CUSINES) as List<ICuisines.Cuisines>)
}

fun Bundle.getCuisine(): ICuisines.Cuisines {
    return this.getSerializable(CUISINE) as ICuisines.Cuisines
}

fun Intent.addCuisine(cuisine: ICuisines.Cuisines) {
    this.putExtra(CUISINE, cuisine)
}


//=========================================================================================================PRODUTOS
fun Intent.addProduct(product: Product){
    this.putExtra(PRODUCT, product)
}

fun Intent.addSendOrderItems(item: SendOrderItems) {
    this.putExtra(SendOrderItems, item)
}

fun Bundle.getProduct(): Product {
    return this.getSerializable(PRODUCT) as Product
}

fun Bundle.getSendOrderItem(): SendOrderItems? {
    // Uses as?, so a missing or differently typed extra yields null rather than throwing.
    return this.getSerializable(SendOrderItems) as? SendOrderItems
}

fun Intent.addRestaurant(restaurant: Restaurant?) {
    // A null restaurant is stored as a null extra, after which getRestaurant's cast throws.
    this.putExtra(RESTAURANT, restaurant)
}

fun Bundle.getCNPJCPF(): String {
    return this.getString(CNPJCPF)
}

fun Bundle.getOrderPendency(): OrderPendency {
    return this.getSerializable(ORDER_PENDENCY) as OrderPendency
}

fun Bundle.getSendOrder(): SendOrder {
    // Reads ORDER, the same key as getOrder, so it succeeds only when the stored object is a
    // SendOrder.
    return this.getSerializable(ORDER) as SendOrder
}
fun Bundle.getOrder(): Order {
    return this.getSerializable(ORDER) as Order
}

fun Intent.addOrder(order: Order) {
    this.putExtra(ORDER, order)
}

fun Intent.addCNPJCPF(cnpjCPF: String) {
    this.putExtra(CNPJCPF, cnpjCPF)
}

fun Intent.addSendOrder(sendOrder: SendOrder) {
    this.putExtra(ORDER, sendOrder)
}

fun Bundle.getIsInsert(): Boolean {
    // getBoolean without a default already returns false for a missing key, so this and isInsert
    // agree: an absent IS_INSERT gives false.
    return this.getBoolean(IS_INSERT)
}

fun Bundle.isInsert(): Boolean {
    return this.getBoolean(IS_INSERT, false)
}

fun Intent.addIsInsert(insert: Boolean) {
    this.putExtra(IS_INSERT, insert)
}

fun Intent.addOrderSucess(order: OrderSucess) {
    this.putExtra(ORDER_SUCESS, order)
}
fun Intent.addOrderPendencySucess(orderPendency: OrderPendency) {
    // Writes under ORDER_PENDENCY, the key getOrderPendency reads.
    this.putExtra(ORDER_PENDENCY, orderPendency)
}

fun Bundle.getOrderSucess(): OrderSucess {
    // Casts the ORDER_SUCESS extra written by addOrderSucess, and throws if it is absent.
    return this.getSerializable(ORDER_SUCESS) as OrderSucess
}
