package com.galrelio.animation;

import android.view.View;

/**
 * Animations for the main screen's create-room tutorial overlay and its shining lights.
 */
public interface IMainScreenAnimations {

    /**
     * Animate views to proper sizes, locations and alpha, and show them.
     * Use this to show the tutorial coach mark on the main screen.
     * @param v Contains all the animatable views.
     */
    void showCreateRoomCoachMark(CreateRoomCoachMarkAnimatedViews v);

    /**
     * Does the reverse of showCreateRoomCoachMark
     */
    void hideCreateRoomCoachMark(CreateRoomCoachMarkAnimatedViews v);

    /**
     * Starts an endless alternating glow on the two light views.
     */
    void showShinningLights(View shinningLightLeft, View shinningLightRight);
}
