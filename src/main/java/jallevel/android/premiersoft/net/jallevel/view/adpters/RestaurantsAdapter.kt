/*
 * Lists Restaurant entries. Each row is built by RestaurantsHolder.getInstance with the shared
 * listener and bound by position. Assigning dataSource redraws everything. updateRestaurant edits
 * favourites in place, and remove drops a restaurant by guid; both end by redrawing all rows.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jallevel.android.premiersoft.net.jallevel.model.Restaurant
import jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder.RestaurantsHolder

class RestaurantsAdapter(private val listener: RestaurantsHolder.ViewHolderListener) : RecyclerView.Adapter<RestaurantsHolder>() {

    var dataSource: List<Restaurant> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RestaurantsHolder {
        return RestaurantsHolder.getInstance(parent, listener)
    }

    override fun onBindViewHolder(holder: RestaurantsHolder, position: Int) {
        holder.onBindViewHolder(getItem(position))
    }

    override fun getItemCount(): Int = dataSource.size

    fun getItem(position: Int): Restaurant = dataSource[position]


    /**
     * Sets isFavorite in place on every restaurant whose guid equals id, duplicates included, then
     * redraws. When nothing matches, it only redraws.
     */
    fun updateRestaurant(id: String, isFavorite: Boolean) {

        for (restaurant in dataSource) {
            if (restaurant.guid.equals(id)) {
                restaurant.isFavorite = isFavorite
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Drops only the last restaurant whose guid is id, and only when isFavorite is false. With
     * true or no match the list stays, but it is still redrawn. The removal assigns a new list
     * through the setter, which also notifies.
     */
    fun remove(id: String, isFavorite: Boolean) {
        var indexOfRestaurant = -1
        if (!isFavorite) {
            indexOfRestaurant = dataSource.indexOfLast { it.guid == id }
        }
        if (indexOfRestaurant != -1) {
            dataSource = dataSource.toMutableList().also {
                it.removeAt(indexOfRestaurant)
            }

        }

        notifyDataSetChanged()
    }

}
