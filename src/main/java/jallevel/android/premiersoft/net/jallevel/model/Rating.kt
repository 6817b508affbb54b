/*
 * Serializable rating entry: rater, score, creation time, comment and reply, all nullable.
 */
package jallevel.android.premiersoft.net.jallevel.model

import java.io.Serializable

data class Rating(
    val id: String?,
    val user: User?,
    val rate: Float?,
    val createdAt: String?,
    val comment: String?,
    val answer: String?
) : Serializable
