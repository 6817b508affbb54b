package jallevel.android.premiersoft.net.jallevel.util

import android.animation.ObjectAnimator
import android.view.View

object AnimationHelper {

    /**
     * Moves the view to translationY over durationMs; nothing moves until the caller starts it.
     */
    fun animatorY(view: View, durationMs: Long, translationY: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "translationY", translationY).setDuration(durationMs)
}
