/*
 * Holds the views of the create-room coach mark so they can be handed as one object to the main
 * screen show and hide animations. It only stores references, and every field is null until its
 * setter is called.
 */
package com.galrelio.animation;

import android.view.View;
import android.widget.TextView;

public class CreateRoomCoachMarkAnimatedViews {

    /**
     * showCreateRoomCoachMark reads all nine views and calls methods on each one, so every one
     * must be set before showing.
     */
    private View pointingHand;
    private View createRoomButton;
    private View spinningRadial;
    private View coachMarkDarkBackground;
    /**
     * The two lights and the create-room button stay visible after hideCreateRoomCoachMark, which
     * fades and hides only the other six views.
     */
    private View shinningLightLeft;
    private View shinningLightRight;
    private TextView textViewAbout;
    private TextView textViewOk;
    private View buttonClose;

    public View getPointingHand() {
        return pointingHand;
    }

    public void setPointingHand(View pointingHand) {
        this.pointingHand = pointingHand;
    }

    public View getCreateRoomButton() {
        return createRoomButton;
    }

    public void setCreateRoomButton(View createRoomButton) {
        this.createRoomButton = createRoomButton;
    }

    public View getSpinningRadial() {
        return spinningRadial;
    }

    public void setSpinningRadial(View spinningRadial) {
        this.spinningRadial = spinningRadial;
    }

    public View getCoachMarkDarkBackground() {
        return coachMarkDarkBackground;
    }

    public void setCoachMarkDarkBackground(View coachMarkDarkBackground) {
        this.coachMarkDarkBackground = coachMarkDarkBackground;
    }

    public View getShinningLightLeft() {
        return shinningLightLeft;
    }

    public void setShinningLightLeft(View shinningLightLeft) {
        this.shinningLightLeft = shinningLightLeft;
    }

    public View getShinningLightRight() {
        return shinningLightRight;
    }

    public void setShinningLightRight(View shinningLightRight) {
        this.shinningLightRight = shinningLightRight;
    }

    public TextView getTextViewAbout() {
        return textViewAbout;
    }

    public void setTextViewAbout(TextView textViewAbout) {
        this.textViewAbout = textViewAbout;
    }

    public TextView getTextViewOk() {
        return textViewOk;
    }

    public void setTextViewOk(TextView textViewOk) {
        this.textViewOk = textViewOk;
    }

    public View getButtonClose() {
        return buttonClose;
    }

    public void setButtonClose(View buttonClose) {
        this.buttonClose = buttonClose;
    }
}
