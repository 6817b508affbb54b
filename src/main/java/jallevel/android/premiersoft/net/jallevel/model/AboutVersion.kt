package jallevel.android.premiersoft.net.jallevel.model

import jallevel.android.premiersoft.net.jallevel.R

/**
 * The rows of the about screen.
 */
enum class AboutVersion(val id: Int) {
    TERMS_OF_USE(0),
    PRIVACY_POLICY(1);

    /**
     * Returns a string resource id.
     */
    fun getName(): Int {
        return when (this.id) {
            TERMS_OF_USE.id -> R.string.terms_of_use
            PRIVACY_POLICY.id -> R.string.privacy_policy
            else -> R.string.not_found
        }
    }
}
