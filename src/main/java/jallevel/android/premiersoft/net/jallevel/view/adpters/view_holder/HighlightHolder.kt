/*
 * Shows one highlight as a clickable card. Each bind replaces the description text, the image and
 * the click listener, so a recycled holder shows only its latest highlight. The holder is built
 * through getInstance from the vh_highlight layout.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.IHighlight

class HighlightHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {
    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): HighlightHolder {
            return HighlightHolder(inflateLayout(R.layout.vh_highlight, parent), listener)
        }
    }

    fun onBindViewHolder(highlight: IHighlight.Highlight) {
        itemView.run {
            setDescription(this, highlight)
            setImg(highlight)
            setListener(this, highlight)
        }
    }

    private fun setListener(itemView: View, highlight: IHighlight.Highlight) {
        // The click hands the whole highlight object to the listener, not its position.
        itemView.setOnClickListener {
            listener.onClick(highlight)
        }
    }

    private fun setDescription(itemView: View, highlight: IHighlight.Highlight) {
        itemView.findViewById<TextView>(R.id.tvDescriptionHighlight).text = highlight.description
    }


    private fun setImg(highlight: IHighlight.Highlight) {
        itemView.run {


            // Glide fits the image inside the view and then rounds its corners with an 8-pixel
            // radius. If the load fails, the placeholder drawable is shown instead. The request is
            // tied to the row's context.
            Glide.with(context)
                    .load(highlight.image)
                    .transform(FitCenter(), RoundedCorners(8))
                    .error(R.drawable.ic_placeholder_destaques)
                    .into(findViewById<ImageView>(R.id.imgHighlight))

        }

    }

    interface ViewHolderListener {
        fun onClick(highlight: IHighlight.Highlight)
    }
}
