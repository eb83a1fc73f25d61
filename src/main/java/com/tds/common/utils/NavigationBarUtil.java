/*
 * Sets and clears window flags for an immersive dialog. ForwardSettingDialog's test expects
 * HIDE_NAVIGATION set and FLAG_NOT_FOCUSABLE cleared once the dialog shows. So a caller of
 * focusNotAble must later call clearFocusNotAble, or the window takes no key input.
 */
package com.tds.common.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hides the navigation bar of a window that is not yet focusable, as ForwardSettingDialog.onStart does.
 */
public class NavigationBarUtil {

    public static void focusNotAble(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static void hideNavigationBar(Window window) {
        // IMMERSIVE_STICKY lets a swipe show the bar briefly before it hides again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public static void clearFocusNotAble(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
