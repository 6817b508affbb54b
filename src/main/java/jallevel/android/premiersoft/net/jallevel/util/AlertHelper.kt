/*
 * Shows one-button alert dialogs in the app's dialog theme, titled with either the app name or an
 * error title, on whatever Context the helper was created with.
 */
package jallevel.android.premiersoft.net.jallevel.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import jallevel.android.premiersoft.net.jallevel.R

class AlertHelper private constructor(private val context: Context) {
    companion object {
        /**
         * Each call returns a new helper tied to the given context, since the constructor is
         * private.
         */
        fun with(context: Context) : AlertHelper {
            return AlertHelper(context)
        }
    }

    public fun show(message: String) {
        // A null listener on the positive button means tapping OK only dismisses the dialog.
        AlertDialog.Builder(context, R.style.AppTheme_Dialog)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    public fun showError(message: String) {
        AlertDialog.Builder(context, R.style.AppTheme_Dialog)
            .setTitle(R.string.error)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

}
