/*
 * Game-rule settings screen plus static helpers that read and write rule values in the same
 * default SharedPreferences that PreferenceInterface uses. Each getter falls back to a fixed
 * default when its key is absent, and each setter stores one key through apply(), so reads that
 * follow see the change at once.
 */
package com.galrelio.buraco;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class PreferenceRules extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Hides the status bar while the rules screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The player count is stored as a string, defaulting to "4", so callers get text rather than a
     * number.
     */
    public static String getNumPlayers( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        String numPlayers = prefs.getString("num_players","4");
        return numPlayers;
    }

    public static void setNumPlayers( Context aContext, String aNumplayers ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putString( "num_players", aNumplayers );
        prefsEditor.apply();
    }

    /**
     * Returns "hard" when no difficulty has been stored.
     */
    public static String getDifficult( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getString("difficult","hard");
    }

    public static void setDifficult( Context aContext, String aDifficult ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putString( "difficult", aDifficult );
        prefsEditor.apply();
    }

    /**
     * Boxed from a primitive, so it is never null; defaults to true.
     */
    public static Boolean getAllowJoker( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("allow_joker",true);
    }

    public static void setAllowJoker( Context aContext, boolean aAllow ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "allow_joker", aAllow );
        prefsEditor.apply();
    }

    /**
     * Among the rule flags here, allow_group is the only one that defaults to false.
     */
    public static Boolean getAllowGroup( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("allow_group",false);
    }

    public static void setAllowGroup( Context aContext, boolean aAllow ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "allow_group", aAllow );
        prefsEditor.apply();
    }

    public static Boolean getDiscardOpen( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("discard_open",true);
    }

    public static void setDiscardOpen( Context aContext, boolean aOpen ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "discard_open", aOpen );
        prefsEditor.apply();
    }

    /**
     * Defaults to true when go_out_clean is unset.
     */
    public static Boolean getGoOutClean( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("go_out_clean",true);
    }

    public static void setGoOutClean( Context aContext, boolean aOut ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "go_out_clean", aOut );
        prefsEditor.apply();
    }
}
