package com.lormeren.smartlayout;

import android.util.DisplayMetrics;

/**
 * Scales sizes given in the pixels of a reference screen (720x1280 for this game) to the pixels of
 * the current screen, so a layout keeps its proportions on every device.
 */
public class SmartLayout {

    /**
     * Static, so every auto-size view shares one reference size. It has to be set before the first
     * view is attached, or that view keeps its unscaled size.
     */
    private static float designWidth;
    private static float designHeight;

    private SmartLayout() {
    }

    /**
     * Sets the size of the reference screen the sizes were designed for. The orientation of the
     * two values does not matter: the shorter sides and the longer sides are compared.
     */
    public static void setupSmartLayout(float width, float height) {
        designWidth = width;
        designHeight = height;
    }

    /**
     * The value times the smaller of the two side ratios, so the result fits the screen in both
     * directions. Before setupSmartLayout the value is returned unchanged.
     */
    public static float convertSizeValue(DisplayMetrics displayMetrics, float value) {
        // This also keeps the divisions below off a zero reference side.
        if (designWidth <= 0 || designHeight <= 0) {
            return value;
        }

        // Comparing short side to short side lets a landscape screen scale from a portrait design.
        float screenShort = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float screenLong = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float designShort = Math.min(designWidth, designHeight);
        float designLong = Math.max(designWidth, designHeight);

        // Example with a 720x1280 design: a 1080x2340 screen gives min(1.5, 1.83) = 1.5, so 100
        // becomes 150.
        float scale = Math.min(screenShort / designShort, screenLong / designLong);
        return value * scale;
    }
}
