/*
 * Lists detailed setting entries with ids 0 to 6 and maps each to its label string resource. These
 * ids are separate from EnumSetting's, so a value from one enum must not be read as the other:
 * EXIT_ACCOUNT is 5 here but 10 there, and ADDRESS is 6 here but 9 there.
 */
package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

enum class EnumSettingDetails(val id: Int) {
    EDIT_DATA(0),
    MANAGE_NOTIFICATIONS(1),
    ABOUT_VERSION(2),
    EVALUATE_APP(3),
    CLEAR_HISTORIC(4),
    EXIT_ACCOUNT(5),
    ADDRESS(6);

    /**
     * Returns a string resource id. EDIT_DATA, ADDRESS and EXIT_ACCOUNT share their labels with
     * EnumSetting.
     */
    fun getName(): Int {
        return when (this.id) {
            EDIT_DATA.id -> R.string.my_profile
            ADDRESS.id -> R.string.my_address
            MANAGE_NOTIFICATIONS.id -> R.string.manage_notifications
            ABOUT_VERSION.id -> R.string.about_version
            EVALUATE_APP.id -> R.string.evaluate_app
            CLEAR_HISTORIC.id -> R.string.clear_historic
            EXIT_ACCOUNT.id -> R.string.exit_acount
            else -> R.string.not_found
        }
    }
}
