/*
 * Stand-in for the Anko helper library that no registry serves at this Kotlin version: only the
 * extension the app calls.
 */
package org.jetbrains.anko

import android.widget.TextView

/** The text colour as a property; reading it gives the current colour. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
