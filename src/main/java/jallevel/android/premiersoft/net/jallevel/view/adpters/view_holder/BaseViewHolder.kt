/*
 * Base class for the app's row holders, with a shared helper that inflates a row layout.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder : RecyclerView.ViewHolder {

    constructor(itemView: View) : super(itemView)

    companion object {

        // attachToRoot is false because RecyclerView adds the view itself; parent still supplies
        // the layout params.
        fun inflateLayout(layoutId: Int, parent: ViewGroup): View {
            return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        }
    }
}
