package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Holds the "adresses" array, spelled as the user's own list is.
 */
data class AddressModel(
    @SerializedName("adresses")
    val adresses: List<Address>
) : Serializable
