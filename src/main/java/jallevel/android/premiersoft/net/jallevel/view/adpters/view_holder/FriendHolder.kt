/*
 * Binds one row of an editable list of user e-mails, built through getInstance from the vh_friend
 * layout. Each bind sets a numbered hint, a delete click, the bound e-mail and whether the field
 * can be edited, which depends on the listener's last position. The field's text then goes back to
 * the listener by four routes: each text change, the back key, the IME Done action and focus loss,
 * the last one with the row position. The holder keeps the watcher of its latest bind, so the next
 * bind can detach it before writing text.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.UserFriend
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper

import kotlinx.android.synthetic.main.vh_friend.view.*

class FriendHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {
    // Watcher added by the latest bind. Each bind adds a new one, so keeping it here lets a
    // recycled holder remove the old one and not stack watchers.
    private var textWatcher: TextWatcher? = null

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): FriendHolder {
            return FriendHolder(inflateLayout(R.layout.vh_friend, parent), listener)
        }
    }

    // The delete and focus lambdas keep the position of this bind and report it until the row is
    // bound again.
    fun onBindViewHolder(friend: UserFriend, position: Int) {
        itemView.run {
            // Rows are numbered from one: position 2 gives the hint "3. Inserir usuário".
            etUsername.hint = "${(position + 1)}. Inserir usuário"
            imgDelete.setOnClickListener {
                listener.onClickDelete(position)
            }
            // The watcher of an earlier bind goes first, so the text set here reports nothing.
            etUser.removeTextChangedListener(textWatcher)
            val userEmail = friend.user?.email
            // A missing or empty email empties the field, so a recycled row shows no earlier email.
            if (!userEmail.isNullOrEmpty()) {
                etUser.setText(userEmail)
            } else etUser.setText("")
            // Rows before the listener's last position are locked. From that position on, a row is
            // enabled, and an empty row is focused.
            if (position < listener.getLastPositionFriend()) {
                etUser.isEnabled = false
            } else if (userEmail.isNullOrEmpty()) {
                etUser.requestFocus()
                etUser.isEnabled = true
            } else etUser.isEnabled = true

            // The back key commits the current text and is consumed
            etUser.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.afterTextChanged(etUser.text.toString())
                    true
                } else false
            }


            // Each edit reports the whole field text, with no position. The watcher is added after
            // setText, so the bound e-mail itself is not reported.
            textWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    listener.afterTextChanged(etUser.text.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            etUser.addTextChangedListener(textWatcher)

            // Done hides the soft keyboard through the row's window token, then commits the text
            // as the back key does. Other actions return false and keep their default handling.
            etUser.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        (itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(itemView.windowToken, 0);
                        listener.afterTextChanged(etUser.text.toString())
                        return true
                    }
                    return false
                }
            })

            // Only the loss of focus reports. It is the one commit route that carries the row
            // position.
            etUser.setOnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    // Losing focus hides the keyboard for that field and validates the e-mail typed.
                    ViewHelper.hideKeyboard(v)
                    Log.e("--->", "--------")
                    listener.onNotFocusChange(etUser.text.toString(), position)
                }

            }
        }
    }

    // Callbacks for the list's owner. getLastPositionFriend is read again on every bind.
    interface ViewHolderListener {
        fun onClickDelete(position: Int)
        fun onNotFocusChange(email: String, position: Int)
        fun afterTextChanged(text: String)
        fun getLastPositionFriend(): Int
    }
}
