package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Holds the look-up result under the "addressCep" key; null when the CEP is unknown.
 */
data class AddressCepModel(
    @SerializedName("addressCep")
    val addressCep: AddressCep?
) : Serializable
