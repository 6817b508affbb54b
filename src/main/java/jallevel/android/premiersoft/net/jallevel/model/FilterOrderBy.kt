/*
 * Pairs a sort option's id with its title.
 */
package jallevel.android.premiersoft.net.jallevel.model

data class FilterOrderBy(var id: String, var title: String)
