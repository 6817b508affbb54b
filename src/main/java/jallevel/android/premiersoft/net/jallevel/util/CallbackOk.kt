/*
 * Single-method callback that is handed the AlertDialog it concerns.
 */
package jallevel.android.premiersoft.net.jallevel.util

import androidx.appcompat.app.AlertDialog

interface CallbackOk {
    fun onClick(customDialog: AlertDialog)
}
