package jallevel.android.premiersoft.net.jallevel.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Enabling and disabling the screens' buttons and views: a disabled one takes no clicks and shows
 * faded, so the two states are told apart.
 */
object ViewHelper {

    fun enableButton(view: View) = enableView(view)

    fun disableButton(view: View) = disableView(view)

    fun disableLinearlayout(view: View) = disableView(view)

    fun enableView(view: View) {
        view.isEnabled = true
        view.isClickable = true
        view.alpha = 1.0f
    }

    fun disableView(view: View) {
        view.isEnabled = false
        view.isClickable = false
        view.alpha = 0.4f
    }

    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }
}
