/*
 * Lists the setting entries, with ids 0 to 12 in declaration order, and maps each one to the
 * string resource for its label.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

enum class EnumSetting(val id: Int) {
    ORDER(0),
    WARING(1),
    COUPONS(2),
    FORM_OF_PAYMENT(3),
    SETTINGS(4),
    SUGGEST_RESTAURANT(5),
    HELP(6),
    FAVORITES(7),
    SIGN_IN_OR_REGISTER(8),
    ADDRESS(9),
    EXIT_ACCOUNT(10),
    EDIT_DATA(11),
    ADD_CREDIT_CARD(12);

    /**
     * The branches are in a different order from the constants, but since each matches on a unique
     * id, the order does not change the result.
     */
    fun getName(): Int {
        return when (this.id) {
            EDIT_DATA.id -> R.string.my_profile
            ORDER.id -> R.string.my_order
            WARING.id -> R.string.waring
            COUPONS.id -> R.string.my_coupons
            FORM_OF_PAYMENT.id -> R.string.form_of_payment
            // SETTINGS shows the about_version label, the same resource EnumSettingDetails uses
            // for ABOUT_VERSION.
            SETTINGS.id -> R.string.about_version
            SUGGEST_RESTAURANT.id -> R.string.suggest_restaurant
            FAVORITES.id -> R.string.my_favorites
            SIGN_IN_OR_REGISTER.id -> R.string.sing_in_or_register
            HELP.id -> R.string.help
            ADDRESS.id -> R.string.my_address
            EXIT_ACCOUNT.id -> R.string.exit_acount
            ADD_CREDIT_CARD.id -> R.string.my_credit_cards
            else -> R.string.not_found
        }
    }
}
