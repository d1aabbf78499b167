/*
 * Shows the end-of-match screen after a friends game, using the victory layout or the loss layout
 * (shared by ties and defeats) according to the EndRoundObject JSON passed as a string extra.
 * onCreate parses that extra first, because the layout, the analytics name and every view step
 * read the match result and game mode from it. On the first onResume it starts BannerActivity,
 * with a flag that survives recreation. Continue forwards the same extras to EndGameActivity, and
 * back goes through onClickBackButton; both share the isRequestedNewWindow guard, so only one
 * navigation happens.
 */
package com.galrelio.buraco.endgame;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeren.analytics.EventSender;
import com.lormeren.util.Logger;
import com.lormeren.util.Utilities;
import com.galrelio.analytics.AnalyticsManager;
import com.galrelio.animation.ViewAnimator;
import com.galrelio.buraco.BannerActivity;
import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.buraco.endgame.model.MatchResult;
import com.galrelio.buraco.util.TypefaceUtil;
import com.galrelio.menu.BaseMenuActivity;

public class FriendsEndGameRewardActivity extends BaseMenuActivity {

    /**
     * Saved in the instance state, so the banner is not started again when the activity is
     * recreated.
     */
    private boolean matchEndBannerShown = false;
    private EndRoundObject endRoundObject;

    private String analyticsScreenName;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        setupEndRoundObjectFromIntent();
        // Parsing must come before this call because the layout id depends on the match result:
        // player 120 against rival 95 gives VICTORY and the reward layout, while a tie or defeat
        // gets the loss layout.
        super.onCreate(savedInstanceState, endRoundObject.getMatchResult() == MatchResult.VICTORY
                ? R.layout.activity_friend_end_game_reward
                : R.layout.activity_friend_end_game_loss);
        configAnalyticsScreenName();
        sendAnalyticsEvent("view", analyticsScreenName);
        setupViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("match_end_shown", this.matchEndBannerShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate and before onResume, so the restored flag is in place
        // when onResume checks it.
        this.matchEndBannerShown = savedInstanceState.getBoolean("match_end_shown");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!matchEndBannerShown) {
            // The flag is set before the banner starts, so returning from it to onResume does not
            // start it again.
            matchEndBannerShown = true;

            if (endRoundObject.getGameMode() == 1) {
                BannerActivity.startBannerActivity(this);
            } else {
                BannerActivity.startBannerActivity(this);
            }
        }
    }

    private void setupEndRoundObjectFromIntent() {
        log("setupEndRoundObjectFromIntent");
        // If the extra is missing or cannot be parsed, endRoundObject stays null and the failure
        // is only logged; onCreate expects it to be set.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EndRoundObject.class.getSimpleName())) {
            try {
                endRoundObject = new EndRoundObject(getIntent().getExtras().getString(
                        EndRoundObject.class.getSimpleName()));
                log("endRoundObject: %s", endRoundObject);
            } catch (Exception e) {
                log("setupEndRoundObjectFromIntent failed acquiring");
                e.printStackTrace();
            }
        }
    }

    private void setupViews() {
        hideBackButton();
        configButtonContinue();
        configLossScreenTitle();
        initDrawableAnimations();
    }

    private void hideBackButton() {
        View headerView = findViewById(R.id.viewHeaderMenu);
        // The null checks let this step run on a layout that has no header or no back button.
        if (headerView != null) {
            View buttonBack = headerView.findViewById(R.id.buttonBack);
            if (buttonBack != null) {
                buttonBack.setVisibility(View.GONE);
            }
        }
    }

    private void initDrawableAnimations() {
        // Only for a victory; the view's background must be an AnimationDrawable, or the cast
        // below fails.
        if (MatchResult.VICTORY.equals(endRoundObject.getMatchResult())) {
            ImageView animatedBackground = (ImageView) Utilities.findViewById(this, R.id.animatedBackgroundImageView);
            Drawable animatedBackgroundDrawable = animatedBackground.getBackground();
            AnimationDrawable animationDrawable = (AnimationDrawable) animatedBackgroundDrawable;
            animationDrawable.start();
        }
    }

    private void configLossScreenTitle() {
        // Ties and defeats share the loss layout, so only this title text tells them apart.
        if (!MatchResult.VICTORY.equals(endRoundObject.getMatchResult())) {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            TypefaceUtil.setTypeface(getApplicationContext(), textTitle, "fonts/BebasNeue.ttf");

            // tie
            if (MatchResult.TIE.equals(endRoundObject.getMatchResult())) {
                textTitle.setText(R.string.dialog_title_tied);
            }

            // defeat
            if (MatchResult.DEFEAT.equals(endRoundObject.getMatchResult())) {
                textTitle.setText(R.string.dialog_title_defeat);
            }
        }
    }

    private void configButtonContinue() {
        View buttonContinue = findViewById(R.id.buttonContinue);
        if (buttonContinue != null) {
            viewAnimator.addScaleAnimationOnClick(buttonContinue, new Runnable() {
                @Override
                public void run() {
                    // The tap is ignored while the button is disabled, while a navigation is
                    // already requested or while an animation plays, so a double tap cannot open
                    // EndGameActivity twice.
                    if (buttonContinue.isEnabled() && !isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
                        isRequestedNewWindow = true;
                        goToEndGameActivity();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The device back key is consumed and handled like the header back button, under the same
        // guard and with the same analytics event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onClickBackButton();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickBackButton() {
        // The flag is set before closing, so a Continue tap that arrives during the close is
        // ignored.
        if (!isRequestedNewWindow && !ViewAnimator.isAnimationPlaying) {
            isRequestedNewWindow = true;
            AnalyticsManager.instance().sendEvent(getAnalyticsScreenName(), "back", "button.back");
            closeRequestedWindow();
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return this.analyticsScreenName;
    }

    @Override
    public boolean shouldInitEventsBroker() {
        return false;
    }

    private void goToEndGameActivity() {
        // Finishing first keeps this screen out of the back stack; all original extras, including
        // the serialized EndRoundObject, are forwarded unchanged.
        finish();
        Bundle extras = getIntent().getExtras();
        Intent intent = new Intent(this, EndGameActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void log(String text, Object... args) {
        Logger.log(getClass().getSimpleName(), "FEATURE_VIDEO_REWARD" + text, args);
    }

    private void configAnalyticsScreenName() {
        // Example: game mode 2 with a defeat gives "bonuscreenMPLose"; any mode other than 2, such
        // as 1 with a win, gives "bonuscreenSPFriendsWin".
        analyticsScreenName = "bonuscreen";
        // game mode 2 is multiplayer, 1 is single player
        analyticsScreenName += (endRoundObject.getGameMode() == 2 ? "MP" : "SPFriends");
        switch (endRoundObject.getMatchResult()) {
            case VICTORY:
                analyticsScreenName += "Win";
                // Only a single player win also sends the dedicated reward-view event.
                if (endRoundObject.getGameMode() == 1) {
                    EventSender.getInstance(getApplicationContext()).sendViewEndGameRewardSpWinEvent();
                }
                break;
            case DEFEAT:
                analyticsScreenName += "Lose";
                break;
            case TIE:
                analyticsScreenName += "Tie";
                break;
        }
    }

}
