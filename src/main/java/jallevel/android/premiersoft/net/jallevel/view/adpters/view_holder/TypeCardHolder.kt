/*
 * Shows a card type's image in vh_typ_card and dims every card except the one the listener reports
 * as selected. The selection lives in the listener, not in the holder, so each bind asks
 * getSelected and each tap hands the card back through onClick.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumCard

class TypeCardHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {


    fun onBindViewHolder(card: EnumCard) {
        itemView.run {

            // Glide scales the image with FitCenter so the whole picture fits inside imgTypeCard.
            Glide.with(itemView).load(card.image)
                .transform(FitCenter())
                .into(itemView.findViewById<ImageView>(R.id.imgTypeCard))

            // The id is compared as text, ignoring case. With getSelected() returning "3" and
            // card.id 3, alpha is 1.0; otherwise it is 0.4. Both branches set alpha because a
            // recycled view would otherwise keep the previous row's opacity.
            if (listener.getSelected().equals(card.id.toString(), ignoreCase = true)) {
                itemView.findViewById<ImageView>(R.id.imgTypeCard).alpha = 1.0F
            } else {
                itemView.findViewById<ImageView>(R.id.imgTypeCard).alpha = 0.4F
            }
            setOnClickListener {
                listener.onClick(card)
            }
        }
    }

    interface ViewHolderListener {
        fun onClick(card: EnumCard)

        fun getSelected(): String
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): TypeCardHolder {
            return TypeCardHolder(BaseViewHolder.inflateLayout(R.layout.vh_typ_card, parent), listener)
        }
    }
}
