/*
 * Checks that DeviceInfoHelper.isPowerSaveModeEnabled reports the power-save state of the
 * application's PowerManager, as set through the Robolectric shadow.
 */
package com.galrelio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoHelperTest {

    @Test
    public void powerSaveModeFollowsTheBatterySaver() {
        Context context = RuntimeEnvironment.getApplication();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Setting true and then false means a helper that returned one fixed value fails one of
        // the two assertions.
        shadowOf(powerManager).setIsPowerSaveMode(true);
        assertTrue(DeviceInfoHelper.isPowerSaveModeEnabled(context));

        shadowOf(powerManager).setIsPowerSaveMode(false);
        assertFalse(DeviceInfoHelper.isPowerSaveModeEnabled(context));
    }
}
