/*
 * Holds a user's profile, mapped to and from JSON by Gson through the annotated keys, and
 * serializable by Java as a whole.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The image field has no annotation, so Gson uses its field name as the JSON key.
 */
data class User(
    @SerializedName("guid")
    val guid: String?,
    @SerializedName("name")
    val name: String,
    @SerializedName("lastname")
    val lastname: String,
    @SerializedName("cpf_cpnj")
    val cpfCnpj: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("password")
    val password: String?,
    @SerializedName("notification_enable")
    val isNotificationEnable: Boolean,
    @SerializedName("address")
    val address: ArrayList<Address>?,
    val image: String?
) : Serializable
