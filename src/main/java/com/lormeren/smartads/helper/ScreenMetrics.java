package com.lormeren.smartads.helper;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts the library chooses its configuration files and ad scaling by.
 */
public class ScreenMetrics {

    /**
     * A device counts as a tablet when its screen layout size is large or extra large.
     */
    public static boolean isTablet(Context context) {
        // The mask drops the other screenLayout bits, so the size constants compare in order:
        // small, normal, large, extra large.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
