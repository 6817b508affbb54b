/*
 * Binds one saved credit card to a list row. It shows the brand image and name and the masked last
 * digits, and routes row and delete taps to ViewHolderListener. The listener also reports the
 * selected card id. The matching row is marked by giving rlPaymentByCash 4-pixel margins, and
 * other rows get zero margins. A change of selection shows only after the row is bound again.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.CreditCard
import jallevel.android.premiersoft.net.jallevel.model.EnumCard

import kotlinx.android.synthetic.main.vh_credit_card.view.*

class CreditCardHolder (
    itemView: View,
    private val listener: ViewHolderListener
) : BaseViewHolder(itemView) {

    fun onBindViewHolder(card: CreditCard) {

        with(itemView) {
            // brand is force-unwrapped, so a card with a null brand throws here.
            imgDelivery.setImageResource(EnumCard.getImage(card.brand!!))
            tvDescription.text = card.brand
            // Last digits "1234" display as "****1234".
            tvNumber.text = "****" + card.lastDigits

            imgDelete.setOnClickListener {
                listener.onClickDelete(card)
            }

            // The id is compared as text, ignoring case, against the listener's selected value.
            if (listener.getCreditCardSelected().equals(card.id.toString(),true))
                selectButton(rlPaymentByCash)
            else
                deselectButton(rlPaymentByCash)
        }

        itemView.setOnClickListener {
            listener.onClick(card)
        }
    }

    private fun deselectButton(rlPaymentByCash: RelativeLayout) {
        // The cast assumes rlPaymentByCash sits in a LinearLayout; any other parent throws
        // ClassCastException.
        val params =
            rlPaymentByCash.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, 0, 0, 0)
        // Reassigning layoutParams makes the new margins take effect.
        rlPaymentByCash.layoutParams = params
    }

    private fun selectButton(rlPaymentByCash: RelativeLayout) {
        val params =
            rlPaymentByCash.layoutParams as LinearLayout.LayoutParams
        // setMargins takes raw pixels, so the 4-pixel inset is not scaled by screen density.
        params.setMargins(4, 4, 4, 4)
        rlPaymentByCash.layoutParams = params
    }

    interface ViewHolderListener {
        fun onClick(creditCard: CreditCard)
        fun onClickDelete(card: CreditCard)
        fun getCreditCardSelected() : String
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener) : CreditCardHolder =
            CreditCardHolder(inflateLayout(R.layout.vh_credit_card, parent), listener)
    }
}
