/*
 * Extension that unwraps a Search by returning its search payload as-is.
 */
@file:JvmName("SearchResultKt")

package jallevel.android.premiersoft.net.jallevel.model

fun Search.toModel(): SearchDishesRestaurants {
    return search
}
