/*
 * Names the single action DELETE_ITEM, with id 0, and maps it to its label string resource.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

enum class EnumSelectOption(val id: Int) {
    DELETE_ITEM(0);

    fun getName(): Int {
        return when (this.id) {
            DELETE_ITEM.id -> R.string.delete_item
            else -> R.string.not_found
        }
    }
}
