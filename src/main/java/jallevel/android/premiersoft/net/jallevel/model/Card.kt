package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A card brand offered in a CardSection; guid repeats across sections, so sectionGuid goes with it.
 */
class Card : Serializable {
    @SerializedName("guid")
    var guid: String = ""
    @SerializedName("name")
    var name: String = ""
    @SerializedName("sectionGuid")
    var sectionGuid: String = ""
}
