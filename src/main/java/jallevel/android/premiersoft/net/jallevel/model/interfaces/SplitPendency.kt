/*
 * Carries one float amount that Gson reads and writes under the key splitPendency.
 */
package jallevel.android.premiersoft.net.jallevel.model.interfaces

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SplitPendency(
    @SerializedName("splitPendency")
    var splitPendency: Float = 0f
): Serializable
