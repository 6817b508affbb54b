/*
 * Callback with separate yes and no methods, each receiving the AlertDialog.
 */
package jallevel.android.premiersoft.net.jallevel.util

import androidx.appcompat.app.AlertDialog

interface CallbackYesNo {
    fun onClickYes(customDialog: AlertDialog)
    fun onClickNo(customDialog: AlertDialog)
}
