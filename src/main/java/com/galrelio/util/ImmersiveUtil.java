package com.galrelio.util;

import android.view.View;
import android.view.Window;

/**
 * Switches a window between the immersive full-screen mode of the game screens and the normal
 * mode with the system bars shown.
 */
public class ImmersiveUtil {

    /**
     * The layout flags stay in both modes, so the content keeps its size when the bars come and
     * go.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * Only static methods, so no instances.
     */
    private ImmersiveUtil() {
    }

    /**
     * Hides the status and navigation bars. The sticky flag lets a swipe show them for a moment
     * without leaving the immersive mode.
     */
    public static void hideSystemUI(Window window) {
        // This replaces the whole visibility value, so any other system UI flags set on the decor
        // view are dropped.
        window.getDecorView().setSystemUiVisibility(LAYOUT_FLAGS
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Clears the flags set by hideSystemUI, so the system bars are shown again.
     */
    public static void showSystemUI(Window window) {
        // Keeping the layout flags leaves the content laid out behind the bars, so nothing moves
        // when they reappear.
        window.getDecorView().setSystemUiVisibility(LAYOUT_FLAGS);
    }
}
