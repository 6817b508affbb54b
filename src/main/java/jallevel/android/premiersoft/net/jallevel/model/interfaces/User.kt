/*
 * Holds a user record that Gson maps to and from JSON by each SerializedName key. Because it is
 * Serializable, Java serialization can carry the whole record, including its Address list.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName
import jallevel.android.premiersoft.net.jallevel.model.Address
import java.io.Serializable

/**
 * Some properties take keys with other names: cpf reads "document", isNotificationEnable holds the
 * integer "status", and adresses reads the key "adresses" as spelled. Name, cpf, email, ddd and
 * number can be changed in place, while the other fields stay fixed once built.
 */
data class User(
    @SerializedName("id")
    val id: String?,
    @SerializedName("firstName")
    var firstName: String?,
    @SerializedName("lastName")
    var lastName: String?,
    @SerializedName("document")
    var cpf: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("ddd")
    var ddd: String?,
    @SerializedName("number")
    var number: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("status")
    val isNotificationEnable: Int,
    @SerializedName("pushNotification")
    val pushNotification: Boolean?,
    @SerializedName("smsNotification")
    val smsNotification: Boolean?,
    @SerializedName("emailNotification")
    val emailNotification: Boolean?,
    @SerializedName("adresses")
    val adresses: List<Address>? = emptyList(),
    @SerializedName("terms")
    val terms: String
): Serializable
