/*
 * Image view that spins itself as a loading indicator. Each constructor starts an endless
 * rotation, hide() removes it from layout and stops the animation, and show() makes it visible and
 * starts a fresh rotation.
 */
package com.lormeren.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lormeren.smartlayout.view.SmartImageViewAutoSize;

public class CardPlayerLoading extends SmartImageViewAutoSize {

    public CardPlayerLoading(Context context) {
        super(context);
        applyAnimation();
    }

    public CardPlayerLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAnimation();
    }

    public CardPlayerLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAnimation();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        applyAnimation();
    }

    public void hide() {
        setVisibility(View.GONE);
        clearAnimation();
    }

    private void applyAnimation() {
        startAnimation(getRotateAnimation(1000));
    }

    /**
     * One full turn, 0 to 360 degrees, about the view's centre: the pivots sit at half its own
     * width and height. It repeats forever at constant speed, and with the 1000 ms from
     * applyAnimation that is one turn per second.
     */
    private RotateAnimation getRotateAnimation(long duration) {
        RotateAnimation teste = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        teste.setDuration(duration);
        teste.setRepeatCount(Animation.INFINITE);
        teste.setInterpolator(new LinearInterpolator());

        return teste;
    }
}
