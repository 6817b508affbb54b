/*
 * Binds one cuisine to a list row. The bind sets the description text, loads the image through
 * Glide as a circle with a placeholder on error, and forwards row taps to ViewHolderListener. Each
 * helper works on itemView, and the click handler is replaced on every bind so it carries the
 * current cuisine.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.interfaces.ICuisines.Cuisines

class CuisinesHolder (
    itemView: View,
    private val listener: ViewHolderListener
) : BaseViewHolder(itemView) {

    fun onBindViewHolder(cuisine: Cuisines) {
        itemView.let {
            setDescription(it, cuisine)
            setImg(it,cuisine)
            setListener(it, cuisine)
        }
    }

    private fun setListener(view: View, cuisine: Cuisines) {
        view.setOnClickListener {
            listener.onClick(cuisine)
        }
    }

    private fun setDescription(view: View, cuisine: Cuisines) {
        view.findViewById<TextView>(R.id.tvDescriptionCuisine).text = cuisine.description
    }

    private fun setImg(view: View, cuisine: Cuisines) {
        // If the load fails, Glide shows ic_placeholder_cozinha in imgCuisine; the target view is
        // looked up from itemView, the same view the other helpers receive.
        Glide.with(view.context)
            .load(cuisine.image)
            .fitCenter()
            .apply(RequestOptions.circleCropTransform())
            .error(R.drawable.ic_placeholder_cozinha)
            .into(
                itemView.findViewById<ImageView>(R.id.imgCuisine)
            )
    }

    interface ViewHolderListener {
        fun onClick(cuisine: Cuisines)
    }

    companion object {
        fun getInstance(parent: ViewGroup, listener: ViewHolderListener): CuisinesHolder =
            CuisinesHolder(inflateLayout(R.layout.vh_cuisines, parent), listener)
    }
}
