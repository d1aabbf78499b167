/*
 * Slides a container in from above the screen while fading a background in, or reverses both. The
 * slide distance is the root view's height captured at construction, so the container starts or
 * ends fully above the visible area. Both animations start together and run 500 ms each, and the
 * caller's listener is attached only to the background fade.
 */
package com.lormeren.animation;

import android.animation.Animator;
import android.view.View;

public class TopNotificationAnimation {
    private View viewContainer;
    private View background;
    private int viewRootSize;
    private long moveContainerDuration = 500, fadeBackgroundDuration = 500;

    public TopNotificationAnimation(View pViewContainer, View pBackground) {
        this.viewContainer = pViewContainer;
        this.background = pBackground;
        // Read once; if the view is not yet laid out the height is 0 and the container does not
        // move.
        this.viewRootSize = pViewContainer.getRootView().getHeight();
    }

    public void startShowAnimation(Animator.AnimatorListener pListener) {
        // With a root height of 1920, translationY goes from -1920 to 0.
        startMoveContainerAnimation(-viewRootSize, 0);
        startFadeBackgroundAnimation(0, 1, pListener);
    }

    public void startHideAnimation(Animator.AnimatorListener pListener) {
        startMoveContainerAnimation(0, -viewRootSize);
        startFadeBackgroundAnimation(1, 0, pListener);
    }

    private void startFadeBackgroundAnimation(float pFrom, float pTo, Animator.AnimatorListener pListener) {
        CoreViewAnimation animation = new CoreViewAnimation(background);
        animation.alphaAnimation(pFrom, pTo).start(fadeBackgroundDuration, pListener, null);
    }
    
    private void startMoveContainerAnimation(float pFrom, float pTo) {
        CoreViewAnimation animation = new CoreViewAnimation(viewContainer);
        animation.moveYAnimation(pFrom, pTo).start(moveContainerDuration, null, null);
    }

}
