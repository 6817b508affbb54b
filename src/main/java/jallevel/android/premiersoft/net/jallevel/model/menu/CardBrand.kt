/*
 * Maps a Gson-parsed card brand's numeric id to Android resource ids. Both getters recompute from
 * id on each access and never read description.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import jallevel.android.premiersoft.net.jallevel.R

import java.io.Serializable

data class CardBrand(
        @SerializedName("id")
        val id : Int,
        @SerializedName("description")
        val description: String
): Serializable {


    /**
     * For example, id 3 gives ic_master, while ids 2, 4, 7, 8 and 9 all share ic_visa; any other
     * id yields 0.
     */
    val img: Int
        get() = when (id) {

            2 -> R.drawable.ic_visa
            3 -> R.drawable.ic_master
            4 -> R.drawable.ic_visa
            5 -> R.drawable.ic_hiper
            6 -> R.drawable.ic_elo
            7 -> R.drawable.ic_visa
            8 -> R.drawable.ic_visa
            9 -> R.drawable.ic_visa
            else -> 0
        }




    /**
     * This mapping differs from img: id 3 and any id outside 2 to 10 return the colorAccent color
     * resource rather than a drawable.
     */
    val image: Int
        get() = when(id){

            2 -> R.drawable.ic_cashmdpi
            4 -> R.drawable.ic_visa
            5 -> R.drawable.ic_hipercardmdpi
            6 -> R.drawable.ic_elo
            7 -> R.drawable.ic_american
            8 -> R.drawable.ic_vrmdpi
            9 -> R.drawable.ic_alelo
            10 -> R.drawable.ic_hiper_1xhdpi

            else -> R.color.colorAccent
        }
}
