/*
 * Drives the main screen's create-room coach mark. Showing it makes its views visible, fades them
 * in and starts three more effects built with a repeat count of -1: a bobbing hand, a spinning
 * radial and two flashing lights. Hiding fades six of the views out and sets them to GONE once the
 * fade ends. Starting an effect sets a static flag that only stop() clears, and stop() also calls
 * CoreViewAnimation to halt animations. Every animation is built and started in a single
 * CoreViewAnimation builder chain.
 */
package com.galrelio.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.lormeren.animations.AnimationAttributes;
import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.IAnimationListener;

public class MainScreenAnimations implements IMainScreenAnimations {

    private final static String TAG = "MainScreenAnimations";
    /**
     * Static, so the flag is shared by every instance. It reads true after any effect starts and
     * false only after stop(); hiding the coach mark leaves it unchanged.
     */
    private static boolean isAnimationsActive = false;

    @Override
    public void showCreateRoomCoachMark(final CreateRoomCoachMarkAnimatedViews v) {
        Log.d(TAG, "showCreateRoomCoachMark()");

        TextView textViewAbout = v.getTextViewAbout();
        TextView textViewOk = v.getTextViewOk();
        View coachMarkDarkBackground = v.getCoachMarkDarkBackground();
        View createRoomButton = v.getCreateRoomButton();
        View pointingHand = v.getPointingHand();
        View spinningRadial = v.getSpinningRadial();
        View shinningLightLeft = v.getShinningLightLeft();
        View shinningLightRight = v.getShinningLightRight();

        // All nine views are made visible first so the alpha animations below can be seen; a
        // previous hide leaves six of them GONE.
        setViewsVisibility(View.VISIBLE,
                textViewAbout, textViewOk,
                coachMarkDarkBackground,
                createRoomButton, pointingHand, spinningRadial,
                shinningLightLeft, shinningLightRight, v.getButtonClose());
        // Hide fades these three to alpha 0, and nothing below animates them up from 0, so their
        // alpha is restored by hand before showing again.
        v.getButtonClose().setAlpha(1f);
        pointingHand.setAlpha(1f);
        spinningRadial.setAlpha(1f);

        // The dark background fades only to 0.9, not 1, while the others fade from 0 to 1, all
        // over 300 ms.
        new CoreViewAnimation()
                .currentView(coachMarkDarkBackground)
                .addAlphaAnimation(new AnimationAttributes(0f, 0.9f, 300))
                .currentView(createRoomButton)
                .addAlphaAnimation(new AnimationAttributes(0f, 1f, 300))
                .currentView(textViewAbout)
                .addAlphaAnimation(new AnimationAttributes(0f, 1f, 300))
                .currentView(textViewOk)
                .addAlphaAnimation(new AnimationAttributes(0f, 1f, 300))
                .start();

        showPointingHand(pointingHand);
        showSpinningRadial(spinningRadial);
        showShinningLights(shinningLightLeft, shinningLightRight);
    }

    @Override
    public void hideCreateRoomCoachMark(final CreateRoomCoachMarkAnimatedViews v) {
        Log.d(TAG, "hideCreateRoomCoachMark()");

        // One attribute object is reused for five views; the background gets its own, starting
        // from the 0.9 it was shown at.
        AnimationAttributes alphaAnim = new AnimationAttributes(1f, 0f, 300);

        final TextView textViewAbout = v.getTextViewAbout();
        final TextView textViewOk = v.getTextViewOk();
        final View coachMarkDarkBackground = v.getCoachMarkDarkBackground();
        final View spinningRadial = v.getSpinningRadial();
        final View pointingHand = v.getPointingHand();
        final View buttonClose = v.getButtonClose();

        new CoreViewAnimation()
                .currentView(coachMarkDarkBackground)
                .addAlphaAnimation(new AnimationAttributes(0.9f, 0f, 300))
                .currentView(textViewAbout)
                .addAlphaAnimation(alphaAnim)
                .currentView(textViewOk)
                .addAlphaAnimation(alphaAnim)
                .currentView(spinningRadial)
                .addAlphaAnimation(alphaAnim)
                .currentView(pointingHand)
                .addAlphaAnimation(alphaAnim)
                .currentView(buttonClose)
                .addAlphaAnimation(alphaAnim)
                .onAnimationEnd(new IAnimationListener() {
                    // Visibility becomes GONE only after the fade, so the views do not vanish
                    // before it plays; GONE also takes them out of layout.
                    @Override
                    public void onAnimationEnd() {
                        View[] viewsToHide =
                                {
                                        textViewAbout, textViewOk, coachMarkDarkBackground,
                                        pointingHand, spinningRadial, buttonClose
                                };
                        setViewsVisibility(View.GONE, viewsToHide);
                    }
                })
                .start();
    }

    @Override
    public void showShinningLights(final View shinningLightLeft, final View shinningLightRight) {
        Log.d(TAG, "showShinningLights()");
        isAnimationsActive = true;

        AnimationAttributes alpha1 = new AnimationAttributes(0f, 1f, 500);
        AnimationAttributes alpha0 = new AnimationAttributes(1f, 0f, 500);
        // Each light scales from 0 to 2 over 400 ms while fading in over 500 ms.
        AnimationAttributes scale = new AnimationAttributes(0f, 2f, 400);
        long leftDelay = 2000;
        // The delays passed below are 2000 ms and 2500 ms for the left light's fade in and fade
        // out, and 3000 ms and 3500 ms for the right light's.
        long rightDelay = leftDelay + 1000;

        // make it invisible as a default to animate it in our first run
        shinningLightLeft.setAlpha(0);
        shinningLightLeft.setVisibility(View.VISIBLE);
        shinningLightRight.setAlpha(0);
        shinningLightRight.setVisibility(View.VISIBLE);

        new CoreViewAnimation()
                .startDelay(leftDelay)
                .currentView(shinningLightLeft)
                .addAlphaAnimation(alpha1)
                .addScaleAnimation(scale)
                .startDelay(leftDelay + 500)
                .addAlphaAnimation(alpha0)
                .startDelay(rightDelay)
                .currentView(shinningLightRight)
                .addAlphaAnimation(alpha1)
                .addScaleAnimation(scale)
                .startDelay(rightDelay + 500)
                .addAlphaAnimation(alpha0)
                .setRepeatCount(-1)
                .start();
    }

    public static boolean isAnimationsActive() {
        return isAnimationsActive;
    }

    /**
     * Clears the flag and calls CoreViewAnimation.stopAllAnimations; this method does not change
     * any view's visibility itself.
     */
    public static void stop() {
        Log.d(TAG, "stop()");
        isAnimationsActive = false;
        CoreViewAnimation.stopAllAnimations();
    }

    private void showPointingHand(final View pointingHand) {
        Log.d(TAG, "showPointingHand()");
        isAnimationsActive = true;

        pointingHand.setVisibility(View.VISIBLE);

        // The hand moves by -100 on Y and then back to 0, each leg taking 500 ms, with
        // waitLastAnimationEnd before each leg.
        final int aDistance = -100;

        new CoreViewAnimation()
                .currentView(pointingHand)
                .waitLastAnimationEnd()
                .addMoveYAnimation(new AnimationAttributes(0f, aDistance, 500))
                .waitLastAnimationEnd()
                .addMoveYAnimation(new AnimationAttributes(aDistance, 0f, 500))
                .setRepeatCount(-1)
                .start();
    }

    private void showSpinningRadial(final View radial) {
        Log.d(TAG, "showSpinningRadial()");
        isAnimationsActive = true;

        radial.setVisibility(View.VISIBLE);

        // LinearInterpolator keeps the rotation speed constant at 360 degrees per 10000 ms, with
        // no easing at the start or end of each turn.
        new CoreViewAnimation()
                .currentView(radial)
                .addRotationAnimation(new AnimationAttributes(
                        0, 360, 10000, new LinearInterpolator()))
                .setRepeatCount(-1)
                .start();
    }

    /**
     * A null entry throws a NullPointerException, leaving the views after it unchanged.
     */
    private void setViewsVisibility(int visibility, View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(visibility);
        }
    }
}
