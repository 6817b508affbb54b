/*
 * Callback reporting whether the soft keyboard became visible or hidden.
 */
package jallevel.android.premiersoft.net.jallevel.view.payment

interface OnKeyboardVisibilityListener {
    fun onVisibilityChanged(visible: Boolean)
}
