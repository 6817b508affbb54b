/*
 * Shows a restaurant's description, weekly opening hours, accepted payment cards and an optional
 * call button inside a fragment. A caller builds the argument bundle with extras, and
 * onViewCreated reads both objects back under the same keys. It then fills the hours container
 * with one row per weekday through addViewTime and the payment container through addImgApp.
 * Tapping the timetable header shows or hides the hours and swaps the arrow icon, and
 * callToRestaurant asks for the CALL_PHONE permission when it is not yet granted.
 */
package jallevel.android.premiersoft.net.jallevel.view.restaurant

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import jallevel.android.premiersoft.net.jallevel.R
import jallevel.android.premiersoft.net.jallevel.model.EnumCard.*
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.model.TimeTable
import jallevel.android.premiersoft.net.jallevel.model.menu.RestaurantDetail

import kotlinx.android.synthetic.main.fragment_restaurant_details.view.*

class RestaurantDetails : Fragment() {
    companion object {
        /**
         * Request code sent with the CALL_PHONE permission request, so its result can be told
         * apart from other permission requests.
         */
        const val REQUEST_PHONE = 124

        /**
         * Each object is stored under its fully qualified class name, which is the same key
         * onViewCreated reads, so both sides must change together.
         */
        fun extras(restaurant: Restaurant, restaurantDetail: RestaurantDetail): Bundle {
            val bundle = Bundle()
            bundle.putSerializable(Restaurant::class.java.name, restaurant)
            bundle.putSerializable(RestaurantDetail::class.java.name, restaurantDetail)

            return bundle
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_restaurant_details, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        if (activity != null) {
            val icon = ContextCompat.getDrawable(
                    requireActivity(), R.drawable.ic_arrow_small_bottom_3)
            // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set
            // by hand to a 60 by 60 pixel box first.
            icon?.setBounds(0, 0, 60, 60)

            requireView().text_title_time.setCompoundDrawables(null, null, icon, null)
        }

        // This sets the same icon a second time through the context's resources; if context is
        // null, img stays null and the right-hand drawable is cleared.
        var img = context?.resources?.getDrawable(R.drawable.ic_arrow_small_bottom_3)
        img?.setBounds(0, 0, 60, 60)
        requireView().text_title_time.setCompoundDrawables(null, null, img, null)

        arguments?.let {
            // Both entries must be present, because the casts to non-null types throw when a key
            // is missing.
            val restaurant = it.getSerializable(Restaurant::class.java.name) as Restaurant
            val restaurantDetail = it.getSerializable(RestaurantDetail::class.java.name) as RestaurantDetail
            restaurant?.run {
                requireView().text_description.text = description
                restaurantDetail?.run {
                    val timeTable = this.timeTable
                    // Each call appends one row, so the list reads Sunday through Saturday in call
                    // order.
                    addViewTime(getString(R.string.sunday), timeTable.sunday)
                    addViewTime(getString(R.string.monday), timeTable.monday)
                    addViewTime(getString(R.string.tuesday), timeTable.tuesday)
                    addViewTime(getString(R.string.wednesday), timeTable.wednesday)
                    addViewTime(getString(R.string.thursday), timeTable.thursday)
                    addViewTime(getString(R.string.friday), timeTable.friday)
                    addViewTime(getString(R.string.saturday), timeTable.saturday)

                    addImgApp()
                    // The call button becomes visible only when the nested restaurant has a phone,
                    // and that number is captured for the click handler.
                    this.restaurant.phone?.let { phone ->
                        requireView().bt_call_restaurant.visibility = View.VISIBLE
                        requireView().bt_call_restaurant.setOnClickListener {
                            callToRestaurant(phone)
                        }
                    }
                }
            }
        }

        // When the hours are hidden, they are shown and ic_arrow_small_bottom_3 is set; otherwise
        // they are hidden and ic_arrow_small_upper_2 is set.
        requireView().view_delivery_timetable.setOnClickListener {
            val visibility = requireView().view_time.visibility
            if (activity != null) {
                var drawable: Drawable? = null
                if (visibility != View.VISIBLE) {
                    requireView().view_time.visibility = View.VISIBLE
                    drawable = ContextCompat.getDrawable(
                            requireActivity(), R.drawable.ic_arrow_small_bottom_3)
                } else {
                    drawable = ContextCompat.getDrawable(
                            requireActivity(), R.drawable.ic_arrow_small_upper_2)

                    requireView().view_time.visibility = View.GONE
                }
                drawable?.setBounds(0, 0, 60, 60)
                requireView().text_title_time.setCompoundDrawables(null, null, drawable, null)
            }
        }
    }

    fun callToRestaurant(phone: String) {
        if (ContextCompat.checkSelfPermission(requireActivity(),
                    Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The URI is "tel:0" plus the stored number, so "4833334444" becomes tel:04833334444,
            // and ACTION_CALL places the call without opening the dialer.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:0" + phone)))
        } else {
            // Only the permission is requested here; no call is started afterward in this method,
            // so the user has to tap the button again once access is granted.
            ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.CALL_PHONE), REQUEST_PHONE)
        }

    }

    private fun addViewTime(day: String, item: List<TimeTable.Item>?) {
        // Each interval becomes "openAt às closeAt" and intervals are joined with " - ", so
        // 11:00–14:00 and 18:00–23:00 give "11:00 às 14:00 - 18:00 às 23:00"; a null or empty list
        // shows the closed text.
        var openDay = item?.joinToString(separator = " - ") {
            "${it.openAt} \u00e0s ${it.closeAt}"
        }

        val inflater = LayoutInflater.from(requireContext())
        // The row takes its layout params from view_time, but it is not attached until addView
        // below.
        val view = inflater.inflate(R.layout.item_time_open, requireView().view_time, false)
        val textDay = view.findViewById<View>(R.id.text_day) as TextView
        val textHour = view.findViewById<View>(R.id.text_hour) as TextView
        textDay.text = day
        textHour.text = if (openDay.isNullOrEmpty()) {
            getString(R.string.closed)
        } else openDay
        requireView().view_time.addView(view)
    }

    private fun addImgApp() {

        // The card list is fixed rather than read from the restaurant, and its order sets the
        // display order; each entry supplies its own image resource.
        var listCard = arrayListOf(MASTER, VISA, HIPERCARD, CIELO, AMERICAN_EXPRESS, VR, AELO, HIPER)
        var inflater: LayoutInflater
        var view: View
        listCard.forEach {
            inflater = LayoutInflater.from(requireContext())
            view = inflater.inflate(R.layout.item_card, requireView().view_payment_via_app, false)
            (view.findViewById<View>(R.id.image_view) as ImageView).setImageResource(it.image)
            requireView().view_payment_via_app.addView(view)
        }
    }
}
