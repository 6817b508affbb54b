/*
 * Holds one payment card that Gson maps from the JSON keys in each SerializedName; every field is
 * a nullable var, and Serializable allows Java serialization.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreditCard(
    @SerializedName("cardNumber") var cardNumber: String?,
    @SerializedName("dueDate") var dueDate: String?,
    @SerializedName("holderName") var holderName: String?,
    @SerializedName("brand") var brand: String?,
    @SerializedName("lastDigits") var lastDigits: String?,
    @SerializedName("id") var id: String?,
    @SerializedName("cvv") var cvv: String?
) : Serializable
