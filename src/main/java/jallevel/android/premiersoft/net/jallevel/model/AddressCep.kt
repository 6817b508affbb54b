package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The address found for a CEP, under the look-up's own Portuguese keys.
 */
data class AddressCep(
    @SerializedName("cep")
    val cep: String,
    @SerializedName("logradouro")
    val logradouro: String,
    @SerializedName("complemento")
    val complemento: String?,
    @SerializedName("bairro")
    val bairro: String,
    @SerializedName("localidade")
    val localidade: String,
    @SerializedName("uf")
    val uf: String
) : Serializable
