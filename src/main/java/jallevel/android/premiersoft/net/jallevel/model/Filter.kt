/*
 * Holds the search text, sort key, fee and time limits and chosen cuisines; Serializable, so the
 * whole set can be written out and restored.
 */
package jallevel.android.premiersoft.net.jallevel.model

import java.io.Serializable

data class Filter(var search: String = "",
                  var orderBy: String = DEFAULT_ORDER_BY,
                  var deliveryFee: Int = DEFAULT_DELIVERY_FEE,
                  var deliveryTime: Int = DEFAULT_DELIVERY_TIME,
                  var cusines: ArrayList<String> = arrayListOf()
) : Serializable {
    /**
     * Defaults for arguments the constructor does not get; orderBy defaults to the string "0".
     */
    companion object {
        const val DEFAULT_ORDER_BY = "0"
        const val DEFAULT_DELIVERY_FEE = 20
        const val DEFAULT_DELIVERY_TIME = 90
    }
}
