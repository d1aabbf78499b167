package com.lormeren.v2.mvp.view.animation;

import android.view.View;

/**
 * The views a game selection coach mark works on: the dark backdrop and the views raised above it.
 */
public class GameSelectionCoachMarkAnimatedViews {

    /**
     * The animation methods call into this view without a null check, so it must be set before any
     * of them runs.
     */
    private View viewCoachMarkDarkBg;
    /**
     * Empty rather than null, so the loops over it do nothing when the setter was never called.
     */
    private View[] bringToFrontViews = new View[0];

    public View getViewCoachMarkDarkBg() {
        return viewCoachMarkDarkBg;
    }

    public void setViewCoachMarkDarkBg(View viewCoachMarkDarkBg) {
        this.viewCoachMarkDarkBg = viewCoachMarkDarkBg;
    }

    public View[] getBringToFrontViews() {
        return bringToFrontViews;
    }

    public void setBringToFrontViews(View... bringToFrontViews) {
        this.bringToFrontViews = bringToFrontViews;
    }
}
