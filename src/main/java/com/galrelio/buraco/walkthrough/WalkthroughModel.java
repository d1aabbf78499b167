/*
 * Decides, from the update state and saved preferences, whether the walkthrough may be shown and
 * whether the one-time bonus can still be granted. The activity in the same package calls its
 * package-private checks.
 */
package com.galrelio.buraco.walkthrough;

import android.content.Context;

import com.lormeren.util.Logger;
import com.lormeren.util.PreferencesUtil;
import com.galrelio.buraco.R;
import com.galrelio.update.AppUpdateManager;

public class WalkthroughModel {
    private static final String TAG = "WalkthroughModel";

    /**
     * Saved versions up to and including this one qualify: 33 passes, 34 does not.
     */
    private static final int LAST_VERSION_SUPPORT_HEARTS = 33;

    /**
     * All three must hold: the app was updated, the version read from the update cache is
     * eligible, and the already-seen preference is not set.
     */
    boolean isEligibleToSeeWalkthrough(Context context) {
        return isAnUpdatedVersion(context)
                && isEligibleVersionToSeeWalkthrough(getCurrentSavedVersion(context))
                && notAlreadySeeWalkthrough(context);
    }

    /**
     * Ignores version eligibility and depends only on the update and on the already-gained
     * preference, which defaults to false.
     */
    boolean userIsAbleToReceiveHeartsToRubiesBonus(Context context) {
        return isAnUpdatedVersion(context)
                && userDidNotAlreadyGainedHeartsToRubiesBonus(context);
    }

    boolean isEligibleVersionToSeeWalkthrough(int currentSavedVersion) {
        Logger.log(TAG, "currentSavedVersion: "+currentSavedVersion);
        return currentSavedVersion <= LAST_VERSION_SUPPORT_HEARTS;
    }

    private boolean isAnUpdatedVersion(Context context) {
        boolean hasAppBeenUpdated = AppUpdateManager.INSTANCE.hasAppBeenUpdated(context);
        Logger.log(TAG, "isAnUpdatedVersion: " + hasAppBeenUpdated);
        return hasAppBeenUpdated;
    }

    private boolean notAlreadySeeWalkthrough(Context context) {
        return !PreferencesUtil.getBooleanPreference(context,
                R.string.prefkey_walkthrough_already_see, false);
    }

    private int getCurrentSavedVersion(Context context) {
        return AppUpdateManager.INSTANCE.getCurrentVersionFromCache(context);
    }

    private boolean userDidNotAlreadyGainedHeartsToRubiesBonus(Context context) {
        boolean didNotAlreadyGain = !PreferencesUtil.getBooleanPreference(context,
                R.string.prefkey_hearts_to_rubies_bonus_user_already_gained, false);
        Logger.log(TAG, "userDidNotAlreadyGainedHeartsToRubiesBonus: "+didNotAlreadyGain);
        return didNotAlreadyGain;
    }

}
