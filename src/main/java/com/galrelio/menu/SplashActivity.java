/*
 * Launch screen that does all of its startup work inside onCreate and then leaves at once. It
 * applies the fullscreen theme, hides the system bars, passes the launch intent to the tracking
 * facade, starts the beta-config fetch, refreshes the app configuration and runs the login
 * migration. It then opens either the walkthrough or the main screen and finishes itself, so it
 * does not stay on the back stack.
 */
package com.galrelio.menu;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.util.Logger;
import com.galrelio.buraco.R;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;
import com.galrelio.buraco.betaconfig.BetaConfigManager;
import com.galrelio.buraco.walkthrough.WalkthroughActivity;
import com.galrelio.configuration.AppConfigurationManager;
import com.galrelio.util.ImmersiveUtil;
import com.galrelio.util.LoginMigration;

public class SplashActivity extends AppCompatActivity {

    /**
     * Guards goToMainScreen so that one instance of this activity starts the main screen at most
     * once.
     */
    private boolean hasOpenMainMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the window and
        // layout are created with it.
        setTheme(R.style.AppThemeFullscreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersiveUtil.hideSystemUI(getWindow());

        AdjustTrackerFacade.appWillOpenUrl(getIntent());

        handleLocalNotificationsBetaConfig();
        AppConfigurationManager.INSTANCE.update(getApplicationContext());
        followToNextStep();
    }

    private void handleLocalNotificationsBetaConfig() {
        BetaConfigManager.fetchBetaConfig(getApplicationContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfigurationManager.INSTANCE.update(getApplicationContext());
    }

    private void followToNextStep() {

        new LoginMigration().handleLoginMigration(getApplicationContext());

        boolean shouldOpenWalkthrough = WalkthroughActivity.shouldOpenThisActivity(this.getApplicationContext());

        if (shouldOpenWalkthrough) {
            WalkthroughActivity.start(this);
        } else {
            goToMainScreen();
        }
        // Zero animation resources remove the transition for the activity started just above, so
        // the splash hands over without a visible animation.
        overridePendingTransition(0, 0);
        this.finish();
    }

    private void goToMainScreen() {
        Logger.log(this.getClass(), "goToMainScreen()");
        if (!hasOpenMainMenu) {
            hasOpenMainMenu = true;

            // Go to Main Screen
            Intent myIntent = new Intent(SplashActivity.this, MainScreenActivity.class);
            // The extra stores the Class object itself, which is Serializable, under the key
            // LAST_ACTIVITY.
            myIntent.putExtra("LAST_ACTIVITY", SplashActivity.class);
            startActivity(myIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setIntent(new Intent());
    }

}
