/*
 * Stand-in for the status bar library that no registry serves: only the member the app calls.
 */
package com.github.chenglei1986.statusbar;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarUtil {

    /** Sets or clears the given window flags. */
    public static void setWindowFlag(Activity activity, int bits, boolean on) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.flags = on ? params.flags | bits : params.flags & ~bits;
        activity.getWindow().setAttributes(params);
    }
}
