/*
 * Callback contract for handing an Activity to code that needs one.
 */
package com.lormeren.mvp;

import android.app.Activity;

public interface ActivityLoader {
    Activity loadActivity();
}
