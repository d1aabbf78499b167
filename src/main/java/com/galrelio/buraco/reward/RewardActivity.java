/*
 * Hosts a rewarded video on a blank black screen and hands its outcome back to the calling
 * activity as a result code. The caller passes the VideoAd through a static field before starting
 * this activity; the first onResume shows the video with this activity as listener, and the ad
 * callbacks set a result and end the activity.
 */
package com.galrelio.buraco.reward;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.util.Logger;

public class RewardActivity extends AppCompatActivity implements VideoAd.VideoAdListener {

    public static final int REWARD_REQUEST_CODE = 1001;

    /**
     * Custom result codes the caller reads for REWARD_REQUEST_CODE; finishing without any of them,
     * as when no VideoAd was given, returns the platform default RESULT_CANCELED.
     */
    public static final int REWARD_RESULT_CODE_REWARDED = 1;
    public static final int REWARD_RESULT_CODE_CANCELED = 2;
    public static final int REWARD_RESULT_CODE_WILL_NOT_SHOW = 3;

    /**
     * Static so the values set in showActivityForResult reach the new activity instance; both are
     * reset on each launch.
     */
    public static boolean isVideoShown;
    private static VideoAd videoAd;
    private static int resultState;

    public static void showActivityForResult(Activity fromActivity, VideoAd videoAd) {
        isVideoShown = false;
        resultState = 0;
        RewardActivity.videoAd = videoAd;
        Intent intent = new Intent(fromActivity, RewardActivity.class);
        fromActivity.startActivityForResult(intent, REWARD_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //
        // The app lifecycle states must be as follow to guarantee everything works fine:
        // open app -> onCreate -> onResume -> onPause -> ... open reward video ... -> onResume -> finish()
        //
        View view = new View(this);
        view.setBackgroundColor(Color.BLACK);
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isVideoShown keeps the video from being shown again when the activity resumes after the
        // ad closes.
        if (!isVideoShown && videoAd != null) {
            isVideoShown = true;
            videoAd.showVideo(this);
        } else if (videoAd == null) {
            finish();
        }

        finishRewardedVideoActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void finishRewardedVideoActivity() {
        if (resultState != 0) {
            final int result = resultState;
            // Cleared before posting so a second call cannot post another finish with the same
            // result.
            resultState = 0;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(result);
                    finish();
                }
            });
        }
    }

    @Override
    public void onVideoAdShown(boolean willShow) {
        // Only a failed show ends the activity here; a shown video waits for the reward or cancel
        // callback.
        if (!willShow) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setResult(REWARD_RESULT_CODE_WILL_NOT_SHOW);
                    finish();
                }
            });
        }
    }

    @Override
    public void onVideoAdRewarded() {
        Logger.log(getClass(), "### onVideoAdRewarded");
        resultState = REWARD_RESULT_CODE_REWARDED;
        finishRewardedVideoActivity();
    }

    @Override
    public void onVideoAdCanceled() {
        Logger.log(getClass(), "### onVideoAdCanceled");
        resultState = REWARD_RESULT_CODE_CANCELED;
        finishRewardedVideoActivity();
    }

}
