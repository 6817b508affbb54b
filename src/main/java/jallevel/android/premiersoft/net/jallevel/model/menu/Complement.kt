/*
 * Describes a group of choices attached to a product, with min and max bounds that the three
 * getters use to classify it.
 */
package jallevel.android.premiersoft.net.jallevel.model.menu

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Complement(

    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: Int,

    @SerializedName("min")
    val min: Int = 0 ,
    @SerializedName("max")
    val max: Int = 0,

    @SerializedName("menu")
    val menu : MenuComplement
): Serializable{
    /**
     * Only min 1 with max 1 matches. Min 2 with max 2 matches isQuantitativeRequired instead, and
     * min 0 matches isQuantitativeNotRequired whatever max is.
     */
    val isOptional: Boolean get() {
        return min == 1 && max == 1
    }

    val isQuantitativeRequired: Boolean get() {
        return min >= 1 && max > 1
    }

    val isQuantitativeNotRequired : Boolean get() {
        return min == 0
    }
}
