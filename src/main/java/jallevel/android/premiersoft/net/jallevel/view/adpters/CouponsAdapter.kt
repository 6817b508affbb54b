/*
 * Displays Coupon rows in a RecyclerView, creating each holder through CouponHolder with the one
 * listener passed in.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jallevel.android.premiersoft.net.jallevel.model.Coupon
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.CouponHolder

class CouponsAdapter(val listener: CouponHolder.ViewHolderListener) : RecyclerView.Adapter<CouponHolder>() {


    /**
     * The list is replaced as a whole and never edited in place; notifyDataSetChanged then makes
     * the RecyclerView rebind all rows without per-item animations.
     */
    var dataSource: List<Coupon> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        return CouponHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until dataSource.size.
     */
    fun getItem(position: Int): Coupon {
        return dataSource[position]
    }

}
