package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.util.ViewHelper
import kotlinx.android.synthetic.main.item_restaurant.view.*
import org.jetbrains.anko.textColor

class RestaurantsHolder(itemView: View, private val listener: ViewHolderListener) : BaseViewHolder(itemView) {

    fun onBindViewHolder(restaurant: Restaurant) {

        itemView.text_title.text = restaurant.name

        // Builds "cuisine - time | distance | price range". Time and distance are skipped when
        // empty, and the price range is always appended.
        var cuisine = restaurant.firstCuisine
        if (!TextUtils.isEmpty(restaurant.getTime()))
            cuisine += " - " + restaurant.getTime()

        if (!TextUtils.isEmpty(restaurant.distanceKm))
            cuisine += " | " + restaurant.distanceKm

        cuisine += " | " + restaurant.priceRangeString

        with(itemView) {
            text_description.text = cuisine

            // With no rating text, the star icon is removed and the label shows the new-rating
            // string in orange.
            if (!TextUtils.isEmpty(restaurant.ratingFormat)) {
                text_star.text = restaurant.ratingFormat
            } else {
                text_star.text = resources.getString(R.string.new_rating)
                text_star.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                text_star.textColor = ContextCompat.getColor(context, R.color.colorPrimaryOrange)
            }

            var price = resources.getString(R.string.free_delivery)

            // A delivery price is shown only when its formatted text exists and the value is above
            // zero. A null, zero or negative price shows free delivery and recolors the label.
            if (!TextUtils.isEmpty(restaurant.deliveryPriceFormat) && restaurant.deliveryPrice != null && restaurant.deliveryPrice!! > 0) {
                price = context.getString(R.string.deliver) + " "
                price += restaurant.deliveryPriceFormat
            }else {
                text_shipment_price.textColor = ContextCompat.getColor(context, R.color.colorFourth)
            }

            text_shipment_price.text = price

        }

        setImage(itemView, restaurant)
        // Both branches set visibility, so a recycled row never keeps another restaurant's closed
        // overlay.
        if (!restaurant.open)
            itemView.view_closed_img.visibility = View.VISIBLE
        else
            itemView.view_closed_img.visibility = View.GONE

        itemView.setOnClickListener {
            listener.onClickRestaurant(restaurant)
        }
    }

    private fun setImage(itemView: View, restaurant: Restaurant) {
        // FitCenter runs before RoundedCorners so the 10 dp radius, converted to pixels, rounds
        // the scaled image. A failed load shows the placeholder.
        Glide.with(itemView.context).load(restaurant.logo).transform(FitCenter(), RoundedCorners(ViewHelper.dpToPx(10)))
                .error(R.drawable.ic_placeholder_restaurante)
                .into(itemView.image_view_restaurant)
    }


    interface ViewHolderListener {
        fun onClickRestaurant(restaurant: Restaurant)
    }


    companion object {
        fun getInstance(parent: ViewGroup, listener: RestaurantsHolder.ViewHolderListener) = RestaurantsHolder(inflateLayout(R.layout.item_restaurant, parent), listener)
    }

}
