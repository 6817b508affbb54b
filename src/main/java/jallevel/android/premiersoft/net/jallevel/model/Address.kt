package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A delivery address of the user. The state is read as "state" though it is posted as "uf"; main
 * marks the one the bag delivers to.
 */
data class Address(
    @SerializedName("id")
    val id: String,
    @SerializedName("alias")
    val alias: String,
    @SerializedName("cep")
    val cep: String,
    @SerializedName("street")
    val street: String,
    @SerializedName("number")
    val number: String,
    @SerializedName("complement")
    val complement: String?,
    @SerializedName("district")
    val district: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("reference")
    val reference: String?,
    @SerializedName("main")
    val main: Boolean
) : Serializable
