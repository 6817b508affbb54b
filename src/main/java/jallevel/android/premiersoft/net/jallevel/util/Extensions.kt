package jallevel.android.premiersoft.net.jallevel.util

import android.view.View
import com.google.gson.Gson
import jallevel.android.premiersoft.net.jallevel.model.MessageError
import retrofit2.HttpException

/**
 * Strips everything but digits. Exactly 11 digits are grouped, for example "12345678901" becomes
 * "123.456.789-01". Any other count returns the receiver unchanged.
 */
fun String.formatToCpf(): String {
    var cpf = this
    var onlyNumbers = cpf.replace("[^0-9]".toRegex(), "")
    if (onlyNumbers.length == 11) {
        cpf =
            "${onlyNumbers.substring(0, 3)}." +
                    "${onlyNumbers.substring(3, 6)}." +
                    "${onlyNumbers.substring(6, 9)}-" +
                    "${onlyNumbers.substring(9, 11)}"

    }
    return cpf
}

/**
 * Shows the view, or takes it out of the layout.
 */
fun View.visible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * The error body read as MessageError, whose display_message is the text for the user.
 */
fun HttpException.toMessageHttpException(): MessageError =
    Gson().fromJson(response()?.errorBody()?.string(), MessageError::class.java) ?: MessageError()
