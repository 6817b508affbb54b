/*
 * Builds and shows the app's modal dialogs as Context extensions: message dialogs with one OK
 * button, a yes/no confirmation and a bottom sheet that sums up a purchase. The public show
 * functions call private builders. These inflate a custom layout, fill its text, make it
 * non-cancelable and give its window a transparent background. The one-button builders also show
 * the dialog before returning it, while the yes/no builder leaves showing to its caller. The show
 * functions then attach the button listeners, which in most cases dismiss the dialog and then hand
 * it to the given callback.
 */
package jallevel.android.premiersoft.net.jallevel.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.bottomsheet.BottomSheetDialog

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Address
import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.EnumCard

/**
 * Shows a message whose OK button only closes it, with no callback to learn that it closed.
 */
fun Context.showMessageDialog(msg: String) {
    val (button, dialog) = getDialog(msg)
    button.setOnClickListener {
        dialog.dismiss()
    }
}

/**
 * The dialog is dismissed before the listener runs, so the listener receives a dialog that is
 * already closed.
 */
fun Context.showMessageDialog(msg: String, listener: CallbackOk) {
    val (button, dialog) = getDialog(msg)
    button.setOnClickListener {
        dialog.dismiss()
        listener.onClick(dialog)
    }
}

/**
 * Works like the message version but also fills the title view, using the two-argument getDialog
 * on the same custom_dialog layout.
 */
fun Context.showMessageDialogTitle(title: String, msg: String, listener: CallbackOk) {
    val (button, dialog) = getDialog(title, msg)
    button.setOnClickListener {
        dialog.dismiss()
        listener.onClick(dialog)
    }
}

/**
 * Unlike the other message dialogs, OK does not dismiss here. The dialog stays on screen until the
 * listener closes it, and since it is not cancelable, back does not close it either.
 */
fun Context.showMessageHistoric(msg: String, listener: CallbackOk) {
    val (button, dialog) = getDialog(msg)
    button.setOnClickListener {
        listener.onClick(dialog)
    }
}

/**
 * The title is optional. With null, the layout's title view keeps whatever text it was inflated
 * with.
 */
fun Context.showMessageDialogYesNo(
    msg: String,
    listener: CallbackYesNo,
    title: String? = null,
) {
    val (btYes, btNo, dialog) = getDialogYesNo(msg, title)
    // getDialogYesNo does not show the dialog itself, so it must be shown here.
    dialog.show()
    btYes.setOnClickListener {
        dialog.dismiss()
        listener.onClickYes(dialog)
    }
    btNo.setOnClickListener {
        dialog.dismiss()
        listener.onClickNo(dialog)
    }
}

private fun Context.getDialogYesNo(
    msg: String,
    title: String? = null,
): Triple<Button, Button, AlertDialog> {
    val dialogBuilder = AlertDialog.Builder(this)
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val dialogView = inflater.inflate(R.layout.custom_dialog_yes_no, null)
    val btYes = dialogView.findViewById<Button>(R.id.btYes)
    val btNo = dialogView.findViewById<Button>(R.id.btNo)
    val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
    // The title view is looked up only when a title is given. The !! on the next line holds
    // because the same null check guards both lines.
    val tvTitle = if (title != null) dialogView.findViewById<TextView>(R.id.tvTitle) else null
    if (title != null) tvTitle!!.text = title
    tvMsg.text = msg
    dialogBuilder.setView(dialogView)
    // Being non-cancelable, taps outside and the back key do nothing, so only the buttons'
    // listeners can close the dialog.
    dialogBuilder.setCancelable(false)
    val dialog = dialogBuilder.create()
    // A transparent window background lets the custom layout's own background and shape show in
    // place of the default dialog frame.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return Triple(btYes, btNo, dialog)
}

private fun Context.getDialog(msg: String): Pair<Button, AlertDialog> {
    val dialogBuilder = AlertDialog.Builder(this)
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val dialogView = inflater.inflate(R.layout.custom_dialog, null)
    val button = dialogView.findViewById<Button>(R.id.btOk)
    val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
    tvMsg.text = msg
    dialogBuilder.setView(dialogView)
    dialogBuilder.setCancelable(false)
    val dialog = dialogBuilder.create()
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // The dialog is already shown when the caller attaches the OK listener.
    dialog.show()
    return Pair(button, dialog)
}

/**
 * The same steps as the one-argument builder, plus tvTitle, so custom_dialog must contain that
 * view.
 */
private fun Context.getDialog(title: String, msg: String): Pair<Button, AlertDialog> {
    val dialogBuilder = AlertDialog.Builder(this)
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val dialogView = inflater.inflate(R.layout.custom_dialog, null)
    val button = dialogView.findViewById<Button>(R.id.btOk)
    val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
    val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
    tvTitle.text = title
    tvMsg.text = msg
    dialogBuilder.setView(dialogView)
    dialogBuilder.setCancelable(false)
    val dialog = dialogBuilder.create()
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.show()
    return Pair(button, dialog)
}

/**
 * Only the confirm text runs onConfirmation. The change-data text just closes the sheet, so the
 * caller is not told that it was closed.
 */
fun Context.showPurchaseConfirmationDialog(
    address: Address,
    creditCard: CreditCard?,
    onConfirmation: () -> Unit
) {
    val dialog = BottomSheetDialog(this)
    val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val dialogView = inflater.inflate(R.layout.sheet_purchase_confirmation, null)
    dialogView.findViewById<TextView>(R.id.text_confirm).setOnClickListener {
        // onConfirmation runs while the sheet is still open, and the sheet is dismissed after it
        // returns.
        onConfirmation()
        dialog.dismiss()
    }

    dialogView.findViewById<TextView>(R.id.text_change_data).setOnClickListener {
        dialog.dismiss()
    }

    // The address is shown on two lines. For example, street "Main St", number "10", district
    // "Centre", city "Town" and state "SP" give "Main St, 10" and "Centre - Town/SP".
    dialogView.findViewById<TextView>(R.id.text_address).text =
        "${address.street}, ${address.number}\n" +
                "${address.district} - ${address.city}/${address.state}"

    val addressComplement = dialogView.findViewById<TextView>(R.id.text_address_complement)
    // A null or empty complement hides the view, so no blank line is left behind.
    if (address.complement.isNullOrEmpty()) {
        addressComplement.visibility = View.GONE
    } else {
        addressComplement.text = address.complement
    }

    val paymentTypeImage = dialogView.findViewById<ImageView>(R.id.img_payment_type)
    val paymentTypeText = dialogView.findViewById<TextView>(R.id.text_payment_type)

    // With no card, the image, the card text and the pay-in-app view are all hidden, leaving only
    // the address.
    if (creditCard != null) {
        val brand = creditCard.brand
        // A given card must have a brand. The !! throws a NullPointerException if the brand is
        // null.
        paymentTypeImage.setImageResource(EnumCard.getImage(brand!!))
        // For example, brand "visa" with lastDigits "1234" reads "Visa **** 1234".
        paymentTypeText.text = "${brand.capitalize()} **** ${creditCard.lastDigits}"
    } else {
        paymentTypeImage.visibility = View.GONE
        paymentTypeText.visibility = View.GONE
        val payInApp = dialogView.findViewById<TextView>(R.id.text_pay_in_app)
        payInApp.visibility = View.GONE
    }

    dialog.setContentView(dialogView)
    dialog.show()
}
