/*
 * Display-settings screen plus static helpers that read and write its values in the app's default
 * SharedPreferences. Each getter returns the stored value or a fixed default when the key is
 * absent. Each setter writes one key and calls apply(), which updates the in-memory copy at once
 * and writes to disk in the background, so a getter called right after sees the new value. Keys
 * are string literals repeated in each getter and setter pair, so renaming one side alone splits
 * the setting in two.
 */
package com.galrelio.buraco;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class PreferenceInterface extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        // Hides the status bar while the settings screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns "normal" when no speed has been stored.
     */
    public static String getSpeed( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getString("speed","normal");
    }

    public static void setSpeed( Context aContext, String aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putString( "speed", aAction );
        // apply() does not block or report a disk failure; commit() would block and return whether
        // the write succeeded.
        prefsEditor.apply();
    }

    /**
     * Boxed from a primitive getBoolean result, so it is never null; defaults to true when
     * meld_type is unset.
     */
    public static Boolean getCompacMeld( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("meld_type",true);
    }

    public static void setCompactMeld( Context aContext, boolean aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "meld_type", aAction );
        prefsEditor.apply();
    }

    public static Boolean getShowMeldArea( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("show_meld_area",true);
    }

    /**
     * Writes the same show_meld_area key that getShowMeldArea reads.
     */
    public static void setShowMedlArea( Context aContext, boolean aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "show_meld_area", aAction );
        prefsEditor.apply();
    }

    public static Boolean getShowMeldedPoints( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("show_melded_points",true);
    }

    public static void setShowMeldedPoints( Context aContext, boolean aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "show_melded_points", aAction );
        prefsEditor.apply();
    }

    /**
     * Deck and table indexes default to 1 when unset; if a non-int value is stored under the key,
     * getInt throws ClassCastException.
     */
    public static int getDeck( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getInt("deck",1);
    }

    public static void setDeck( Context aContext, int aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putInt( "deck", aAction );
        prefsEditor.apply();
    }

    public static int getBkg( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getInt("table",1);
    }

    public static void setBkg( Context aContext, int aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putInt( "table", aAction );
        prefsEditor.apply();
    }

    /**
     * Returns "auto" when no orientation has been stored.
     */
    public static String getOrientation( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getString("orientation","auto");
    }

    public static void setOrientation( Context aContext, String aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putString( "orientation", aAction );
        prefsEditor.apply();
    }

    /**
     * Defaults to false when unset, as does remove_scale_tablet.
     */
    public static Boolean getOrientationInv( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("orientation_inv",false);
    }

    public static void setOrientationInv( Context aContext, boolean aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "orientation_inv", aAction );
        prefsEditor.apply();
    }

    public static Boolean getRemoveScaleTablet( Context aContext ){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( aContext );
        return prefs.getBoolean("remove_scale_tablet",false);
    }

    public static void setRemoveScaleTablet( Context aContext, boolean aAction ){

        Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences( aContext ).edit();
        prefsEditor.putBoolean( "remove_scale_tablet", aAction );
        prefsEditor.apply();
    }
}
