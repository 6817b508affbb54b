/*
 * A Gson model with one field holding a card id; the id starts empty but may be null.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InappCard : Serializable {

    @SerializedName("cardId")
    @Expose
    var cardId: String? = ""

}
