/*
 * Drives a one-time coach mark over the main menu: the constructor looks up its views in rootView
 * and bundles them for MainScreenAnimations, showCoachMark plays the overlay, and hideCoachMark
 * reverses it. A SharedPreferences flag, which reads as true when absent, records whether the mark
 * is still due, and it is cleared the first time either show method runs. The isCoachMarkVisible
 * flag lets hideCoachMark act once per show, so the close button, the OK text and outside callers
 * can all call it freely. setListener must be called before showing or hiding, because both notify
 * the listener without a null check.
 */
package com.galrelio.coach_mark;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lormeren.analytics.EventSender;
import com.galrelio.animation.CreateRoomCoachMarkAnimatedViews;
import com.galrelio.animation.MainScreenAnimations;
import com.galrelio.buraco.R;

public class MainScreenCoachMark {

    private final static String TAG = "MainScreenCoachMark";
    /**
     * Preferences file and key for the show-once flag; shouldShowCoachMark and
     * coachMarkHasBeenShown must use the same pair.
     */
    private final String COACH_MARK_PREFERENCES = "COACH_MARK";
    private final String SHOULD_SHOW_MAIN_MENU_COACH_MARK = "SHOULD_SHOW_MAIN_MENU_COACH_MARK";

    /**
     * True only between showCoachMark and the next hideCoachMark; showCreateRoomButtonMark leaves
     * it unchanged.
     */
    private boolean isCoachMarkVisible;

    private Context context;
    private ICoachMark coachMarkListener;
    private View rootView;
    private MainScreenAnimations mainScreenAnimations;
    private CreateRoomCoachMarkAnimatedViews createRoomCoachMarkAnimatedViews;

    public MainScreenCoachMark(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.mainScreenAnimations = new MainScreenAnimations();

        // Runs after rootView is assigned, since every lookup goes through it.
        defineCoachMark();
    }

    private void defineCoachMark() {
        Log.d(TAG, "defineCoachMark()");

        // The close button and OK text must exist in rootView, because listeners are set on them
        // directly.
        View buttonClose = rootView.findViewById(R.id.imageButtonClose);
        buttonClose.setOnClickListener(onClickButtonClose());

        View viewDarkBg = rootView.findViewById(R.id.viewCoachMarkDarkBg);
        View imageViewPointingHand = rootView.findViewById(R.id.imageViewPointingHand);
        View imageViewSpinningRadial = rootView.findViewById(R.id.imageViewSpinningRadial);
        View buttonCreateRoom = rootView.findViewById(R.id.buttonCreateRoom);
        View imageViewShinningLightLeft = rootView.findViewById(R.id.imageViewShinningLightLeft);
        View imageViewShinningLightRight = rootView.findViewById(R.id.imageViewShinningLightRight);
        TextView viewCoachMarkAbout = (TextView) rootView.findViewById(R.id.textViewCoachMarkAbout);
        TextView viewCoachMarkOk = (TextView) rootView.findViewById(R.id.textViewCoachMarkOk);

        createRoomCoachMarkAnimatedViews = new CreateRoomCoachMarkAnimatedViews();
        createRoomCoachMarkAnimatedViews.setCoachMarkDarkBackground(viewDarkBg);
        createRoomCoachMarkAnimatedViews.setCreateRoomButton(buttonCreateRoom);
        createRoomCoachMarkAnimatedViews.setPointingHand(imageViewPointingHand);
        createRoomCoachMarkAnimatedViews.setShinningLightLeft(imageViewShinningLightLeft);
        createRoomCoachMarkAnimatedViews.setShinningLightRight(imageViewShinningLightRight);
        createRoomCoachMarkAnimatedViews.setSpinningRadial(imageViewSpinningRadial);
        createRoomCoachMarkAnimatedViews.setTextViewAbout(viewCoachMarkAbout);
        createRoomCoachMarkAnimatedViews.setTextViewOk(viewCoachMarkOk);
        createRoomCoachMarkAnimatedViews.setButtonClose(buttonClose);

        // Tapping OK sends the analytics event before hiding, so the event goes out even when the
        // mark is already hidden.
        viewCoachMarkOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventSender.getInstance(context).sendClickCoachMarkOkEvent();
                hideCoachMark();
            }
        });
    }

    public void setListener(ICoachMark listener) {
        coachMarkListener = listener;
    }

    public boolean shouldShowCoachMark() {
        // Mode 0 is Context.MODE_PRIVATE; a missing key reads as true, so the mark is due on first
        // launch.
        SharedPreferences preferences = context.getSharedPreferences(COACH_MARK_PREFERENCES, 0);
        boolean shouldShowCoachMark = preferences.getBoolean(SHOULD_SHOW_MAIN_MENU_COACH_MARK, true);

        return shouldShowCoachMark;
    }

    public boolean isCoachMarkVisible() {
        return isCoachMarkVisible;
    }

    // Show the coach mark on the main menu
    public void showCoachMark() {
        Log.d(TAG, "showCoachMark()");

        coachMarkListener.onShowCoachMark();

        mainScreenAnimations.showCreateRoomCoachMark(createRoomCoachMarkAnimatedViews);
        // The flag is written as soon as the mark starts, so shouldShowCoachMark returns false
        // afterwards even if the user never taps OK.
        coachMarkHasBeenShown();
        isCoachMarkVisible = true;
    }

    /**
     * Plays only the two shining lights, yet still clears the show-once flag.
     */
    public void showCreateRoomButtonMark() {
        Log.d(TAG, "showCreateRoomButtonMark()");

        View imageViewShinningLightLeft = createRoomCoachMarkAnimatedViews.getShinningLightLeft();
        View imageViewShinningLightRight = createRoomCoachMarkAnimatedViews.getShinningLightRight();

        mainScreenAnimations.showShinningLights(imageViewShinningLightLeft,
                                                imageViewShinningLightRight);

        coachMarkHasBeenShown();
    }

    public boolean hideCoachMark() {
        Log.d(TAG, "hideCoachMark()");

        boolean hasHidden = false;

        // The guard makes repeated calls harmless: a second call returns false and neither
        // animates nor notifies the listener.
        if (isCoachMarkVisible) {
            isCoachMarkVisible = false;
            hasHidden = true;
            mainScreenAnimations.hideCreateRoomCoachMark(createRoomCoachMarkAnimatedViews);
            coachMarkListener.onCoachMarkDismiss();
        }

        return hasHidden;
    }

    private void coachMarkHasBeenShown() {
        SharedPreferences preferences = context.getSharedPreferences(COACH_MARK_PREFERENCES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOULD_SHOW_MAIN_MENU_COACH_MARK, false);
        // commit writes synchronously, so the flag is stored before showCoachMark sets the visible
        // state.
        editor.commit();
    }

    private View.OnClickListener onClickButtonClose() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCoachMark();
            }
        };
    }
}
