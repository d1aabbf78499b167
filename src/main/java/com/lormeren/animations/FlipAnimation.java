package com.lormeren.animations;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * Turns a card over: the back turns edge-on (0 to 90 degrees around Y), then the face turns in
 * from the other edge (-90 to 0). The face is set edge-on as the flip starts, so only one side
 * shows at a time.
 */
public class FlipAnimation extends CustomAnimation {

    private static final long HALF_FLIP_DURATION = 200;

    public FlipAnimation(ImageView face, ImageView back) {
        // Zero duration snaps the face edge-on (-90 to -90) at once, hiding it before the back
        // turns.
        addAttribute(new CustomAnimationAttributes(face, View.ROTATION_Y, -90f, -90f, 0, 0, null));
        addAttribute(new CustomAnimationAttributes(back, View.ROTATION_Y, 0f, 90f,
                HALF_FLIP_DURATION, 0, new AccelerateInterpolator()));
        // Delayed one half-flip, 200 ms, so it starts as the back reaches 90; the flip takes 400
        // ms.
        addAttribute(new CustomAnimationAttributes(face, View.ROTATION_Y, -90f, 0f,
                HALF_FLIP_DURATION, HALF_FLIP_DURATION, new DecelerateInterpolator()));
    }
}
