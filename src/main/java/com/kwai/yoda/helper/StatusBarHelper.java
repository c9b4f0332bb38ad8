/*
 * Switches the window between full screen (status bar hidden) and normal layout.
 */
package com.kwai.yoda.helper;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    /**
     * Sets both the window flag and the decor view's system UI flag so the two agree; calling with
     * false undoes what a call with true did.
     */
    public static void statusBarFullScreenVisibility(Window window, boolean fullScreen) {
        View decor = window.getDecorView();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clears only the full-screen bit, so any other visibility flags already on the decor
            // view stay set.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
