/*
 * A single-method callback that receives one clicked value of type T.
 */
package jallevel.android.premiersoft.net.jallevel.view.adpters.view_holder

interface OnItemClickListener<T> {
    fun onClick(t: T)
}
