package start;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host's part of the emulated device, for the start command and every test: what a real
 * device has and Robolectric's lacks, set before the application is created. A device has an
 * Android id (DeviceInfoHelper reads it at the application's start; the guest login sends it),
 * and its VM is Dalvik (Retrofit then calls back on the main thread).
 */
public class EmulatedDevice implements TestEnvironmentLifecyclePlugin {

	/**
	 * Runs before the application is created, so DeviceInfoHelper and Retrofit see both values
	 * from the start.
	 */
	@Override
	public void onSetupApplicationState() {
		System.setProperty("java.vm.name", "Dalvik");
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}
}
