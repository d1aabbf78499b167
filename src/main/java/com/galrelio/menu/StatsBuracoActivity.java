package com.galrelio.menu;

import android.os.Bundle;

import com.galrelio.buraco.Stats;
import com.galrelio.util.ImmersiveUtil;
import com.lormeren.gamestats.GameStatsActivity;

/**
 * The game's stats screen: hands played, won and lost, scores and who went out, by number of
 * players and by robot difficulty, as Stats keeps them.
 */
public class StatsBuracoActivity extends GameStatsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GameStatsActivity reads the saved stats; before the first hand ends there are none, so
        // a zeroed set is made and saved first.
        Stats.load(getApplicationContext());
        super.onCreate(savedInstanceState);
        ImmersiveUtil.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveUtil.hideSystemUI(getWindow());
        }
    }
}
