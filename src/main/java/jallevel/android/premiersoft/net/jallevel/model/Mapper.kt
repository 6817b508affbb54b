/*
 * Extension functions that unwrap each response model into its inner payload property, so callers
 * get the contents without the wrapper.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.model.interfaces.OrderModel

fun FaqSectionModel.toModel()= data

fun OrderModel.toModel()= orders

fun AddressCepModel.toModel()= addressCep

fun AddressModel.toModel()= adresses

fun RestaurantFavoriteModel.toModel(): List<Restaurant> = data

fun CouponModel.toModel()= data

fun CityModel.toModel()= cities
