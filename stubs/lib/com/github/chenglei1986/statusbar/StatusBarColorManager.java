/*
 * Stand-in for the status bar library that no registry serves: only the members the app calls,
 * written from its callers. It colours the window's status bar and switches its light style.
 */
package com.github.chenglei1986.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarColorManager {

    private final Activity activity;

    public StatusBarColorManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Paints the status bar; layoutBehind lets the content draw under it, translucent adds the
     * window's translucent status flag.
     */
    public void setStatusBarColor(int color, boolean layoutBehind, boolean translucent) {
        Window window = activity.getWindow();
        StatusBarUtil.setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, translucent);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        int behind = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(layoutBehind ? flags | behind : flags & ~behind);
    }

    /** Dark status bar icons on a light bar, from Android M on. */
    public void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        int lightFlag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(light ? flags | lightFlag : flags & ~lightFlag);
    }
}
