package com.lormeren.smartlayout.view;

import android.view.View;
import android.view.ViewGroup;

import com.lormeren.smartlayout.SmartLayout;

/**
 * What the auto-size views share: once a view is attached, the fixed width and height of its
 * layout parameters, written in reference-screen pixels, are scaled to the screen. match_parent
 * and wrap_content (negative values) are left as they are.
 */
class AutoSize {

    private boolean adjusted = false;

    /**
     * Runs once per view; attaching the view again does not scale it twice.
     */
    void adjust(View view) {
        if (adjusted) {
            return;
        }
        // The flag is set before the params check. A view with no params at its first attach is
        // therefore never scaled later.
        adjusted = true;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        // Zero and negative sizes (match_parent -1, wrap_content -2) are skipped.
        if (params.width > 0) {
            // The cast truncates: 99 at scale 1.5 gives 148.5, which becomes 148.
            params.width = (int) SmartLayout.convertSizeValue(view.getResources().getDisplayMetrics(), params.width);
        }
        if (params.height > 0) {
            params.height = (int) SmartLayout.convertSizeValue(view.getResources().getDisplayMetrics(), params.height);
        }
        // Setting the params again requests a new layout, so the new size takes effect.
        view.setLayoutParams(params);
    }
}
