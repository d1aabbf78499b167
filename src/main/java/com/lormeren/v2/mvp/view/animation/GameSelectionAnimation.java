package com.lormeren.v2.mvp.view.animation;

import android.view.View;

import com.lormeren.animations.AnimationAttributes;
import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.IAnimationListener;

/**
 * Coach marks of the game selection screen: a dark backdrop over the screen, with the step's own
 * views raised above it. The backdrop fades in to 0.7 (it must be visible to animate) and fades out
 * before it is hidden again.
 */
public class GameSelectionAnimation {

    private static final float COACH_MARK_ALPHA = 0.7f;
    private static final long FADE_DURATION = 300;

    /**
     * First step: only the backdrop; the players row sits above it in the layout.
     */
    public void showNumberOfPlayersCoachMark(GameSelectionCoachMarkAnimatedViews animatedViews) {
        // Raising the step's views before the backdrop is shown means they stay above it even when
        // it is already showing and the fade is skipped.
        bringToFront(animatedViews.getBringToFrontViews());
        showDarkBg(animatedViews.getViewCoachMarkDarkBg());
    }

    /**
     * Second step: the game type prompt and buttons are raised above the backdrop, which stays
     * (or comes) in.
     */
    public void showGameTypeCoachMark(GameSelectionCoachMarkAnimatedViews animatedViews) {
        View darkBg = animatedViews.getViewCoachMarkDarkBg();
        // The backdrop is raised first and the step's views after it, so they end up drawn above
        // it; in the other order they would sit under the backdrop.
        darkBg.bringToFront();
        bringToFront(animatedViews.getBringToFrontViews());
        showDarkBg(darkBg);
    }

    /**
     * Fades the backdrop out from its current alpha and sets it GONE only when the fade has ended,
     * so it never vanishes halfway through the fade. The views are raised again even when the
     * backdrop is already hidden.
     */
    public void hideCoachMark(GameSelectionCoachMarkAnimatedViews animatedViews) {
        bringToFront(animatedViews.getBringToFrontViews());
        final View darkBg = animatedViews.getViewCoachMarkDarkBg();
        // A backdrop that is already hidden is neither faded nor set GONE a second time.
        if (darkBg.getVisibility() != View.VISIBLE) {
            return;
        }
        new CoreViewAnimation()
                .currentView(darkBg)
                .addAlphaAnimation(new AnimationAttributes(darkBg.getAlpha(), 0f, FADE_DURATION))
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        darkBg.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private void showDarkBg(View darkBg) {
        // When the backdrop is already fully shown, the step is skipped: moving from the first
        // step to the second would otherwise restart the fade at 0 and the backdrop would flicker.
        if (darkBg.getVisibility() == View.VISIBLE && darkBg.getAlpha() == COACH_MARK_ALPHA) {
            return;
        }
        darkBg.setVisibility(View.VISIBLE);
        new CoreViewAnimation()
                .currentView(darkBg)
                .addAlphaAnimation(new AnimationAttributes(0f, COACH_MARK_ALPHA, FADE_DURATION))
                .start();
    }

    private void bringToFront(View... views) {
        for (View view : views) {
            // Null entries are skipped, so a step can leave out a view it lacks.
            if (view != null) {
                view.bringToFront();
                // The new drawing order needs a layout pass to show on screen.
                view.requestLayout();
            }
        }
    }
}
