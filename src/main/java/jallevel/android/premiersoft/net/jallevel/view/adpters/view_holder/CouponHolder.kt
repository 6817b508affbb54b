/*
 * Binds one coupon to a list row: its title, an optional expiry line, a rules text built from the
 * coupon's limits, and two click handlers. Tapping the row shows or hides the rules. The open or
 * closed state is read back from the label text, not kept in a field. Every bind resets the rules
 * to hidden and replaces both handlers.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.util.FormatHelper

import kotlinx.android.synthetic.main.vh_coupon.view.*

class CouponHolder(itemView: View, private val listener: ViewHolderListener) :
    BaseViewHolder(itemView) {

    fun onBindViewHolder(coupon: Coupon) {

        with(itemView) {
            tv_delivery_value.text = coupon.title

            // TextUtils.isEmpty treats null and "" alike, so either one hides the expiry line; any
            // other value is parsed from the server format and reformatted.
            if (!TextUtils.isEmpty(coupon.expiresAt)) {
                val expires = FormatHelper.format(FormatHelper.parseFromServer(coupon.expiresAt))
                tv_expiration_date.visibility = View.VISIBLE
                tv_expiration_date.text = resources.getString(R.string.valid_until) + " " + expires
            } else
                tv_expiration_date.visibility = View.GONE

            var strRules = ""

            // Only a positive limit adds a line; a limit of 5 appends the qtd_coupon_available
            // text, " 5. " and a newline.
            if (coupon.qttLimit != null && coupon.qttLimit!!.toInt() > 0)
                strRules += "${context.getString(R.string.qtd_coupon_available)} ${coupon.qttLimit}. \n"

            if (coupon.minValue != null && coupon.minValue!! > 0) {
                strRules += "${context.getString(R.string.available_order_up)} ${FormatHelper.formatPrice(
                    coupon.minValue!!
                )}."
                // This delivery-fee note is fixed text, not a string resource.
                strRules += " Não considera a taxa de entrega."
                strRules += " \n"
            }

            // regras
            strRules += "${context.getString(R.string.available_only_payment_app)} \n"
            strRules += "${context.getString(R.string.limit_1_user)} \n"

            // A discount of 10 with free shipping ends as "- Cupom de: 10 de desconto e Frete
            // grátis."; free shipping alone gives "- Frete grátis."; with neither, the text ends
            // in a line holding only the period.
            if (coupon.discount > 0) {
                strRules += "- Cupom de: ${coupon.discount} de desconto"
            }

            if (coupon.shipmentFeeFree) {
                strRules += if (coupon.discount > 0) " e Frete grátis" else "- Frete grátis"
            }

            strRules += "."

            tv_rules.text = strRules
            // A recycled row starts with its rules hidden, as a new one does.
            tv_rules.visibility = View.GONE
            tv_show_rules.text = resources.getString(R.string.show_rules)
            img_show_rules.setImageResource(R.drawable.ic_arrow_small_bottom_2)

            itemView.setOnClickListener {
                // Comparing the label with show_rules decides the state, so the label and this
                // check must stay on the same resource.
                if (tv_show_rules.text == itemView.context.resources.getString(R.string.show_rules)) {
                    tv_rules.visibility = View.VISIBLE
                    tv_show_rules.text = itemView.context.resources.getString(R.string.hide_rules)
                    img_show_rules.setImageResource(R.drawable.ic_arrow_small_upper_2)
                } else {
                    img_show_rules.setImageResource(R.drawable.ic_arrow_small_bottom_2)
                    tv_rules.visibility = View.GONE
                    tv_show_rules.text = itemView.context.resources.getString(R.string.show_rules)
                }
            }

            // The handler captures this bind's coupon and is replaced on every bind.
            itemView.findViewById<TextView>(R.id.tvApply).setOnClickListener {
                listener.onClickApply(coupon)
            }
        }
    }

    interface ViewHolderListener {
        fun onClickApply(coupon: Coupon)
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): CouponHolder {
            return CouponHolder(inflateLayout(R.layout.vh_coupon, parent), listener)
        }
    }
}
