/*
 * Top-level FAQ payload: Gson reads the list of sections from the key FAQ.
 */
package jallevel.android.premiersoft.net.jallevel.model

import com.google.gson.annotations.SerializedName

data class FaqSectionModel(
   @SerializedName("FAQ")
   val data: ArrayList<FaqSection>
)
