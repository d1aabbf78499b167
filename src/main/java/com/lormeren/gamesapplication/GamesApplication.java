package com.lormeren.gamesapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that handle the communication between Activities.
 *
 * It must be used as base class of the Android Application class in order to be able
 * to do the Activities synchronization when Intents are launched.
 */
public class GamesApplication extends MultiDexApplication implements
		Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

	/** Maintains a static reference to the instance of the application. */
	private static GamesApplication instance;

	/**
	 * Last activity that was created, started or resumed. onActivityStarted and onActivityStopped
	 * compare against it to decide when the app changes between foreground and background.
	 */
	private Activity currentActivity;

	/**
	 * Activities that have been created and not yet destroyed, in creation order. The last element
	 * is the one used to launch intents for a result.
	 */
	private List<Activity> callbacks = new ArrayList<>();

	private Runnable currentCallback;

	/**
	 * With no argument, the Handler binds to the Looper of the thread that builds the application,
	 * so the delayed background check runs on that thread.
	 */
	private Handler backgroundHander = new Handler();

	private boolean isInBackground = false;

	/** Default handler that was installed before this application registered itself. */
	private Thread.UncaughtExceptionHandler previousHandler;

	/**
	 * Use this method to get the instance of the application in which the
	 * GamesApplication was set up and retrieve the base components of the game app.
	 */
	public static GamesApplication instance() {
		if (instance == null) {
			throw new RuntimeException(
					"You MUST extend your application from GamesApplication. Remember to setup in the Manifest xml. \nIf your application MUST extend Application class from other third part class, create an instance and call the public methods of GamesApplication in the used implementation.");
		}
		return instance;
	}

	@Override
	public void onCreate () {
		super.onCreate();
		// instance() throws until this assignment has run.
		instance = this;

		// Register the exception handler
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		registerActivityLifecycleCallbacks(this);
	}

	/**
	 * Handler used when an exception was thrown and not caught in the code.
	 * When the app is in DEBUG mode, it prints the thread name, the message
	 * and the stacktrace of the exception.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (Logger.isApplicationInDebugMode(this)) {
			// Java native exception printing
			System.out.println(
					thread.getName() + "\n" +
					ex.getMessage() + "\n" +
					Log.getStackTraceString(ex));
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (outState != null) {
			outState.toString();
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.toString();
		}
		currentActivity = activity;
		callbacks.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// A start while the app is in the foreground, or a start of another activity, cancels the
		// pending background check. Moving from one activity to the next therefore never marks the
		// app as backgrounded.
		if (!isInBackground || currentActivity != activity) {
			cancelPendingCallback();
		} else {
			// Only an activity that is still alive brings the app back to the foreground.
			if (callbacks.contains(activity)) {
				onBecameForeground();
			}
		}
		currentActivity = activity;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// A stop of an activity that is no longer the current one schedules nothing.
		if (currentActivity == activity) {
			dispatchBackground(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		callbacks.remove(activity);

		// Destroying the last activity schedules the background check even when that activity is
		// not the current one.
		if (callbacks.size() == 0) {
			dispatchBackground(activity);
		}
	}

	protected void onBecameBackground() {
		isInBackground = true;
	}

	protected void onBecameForeground() {
		isInBackground = false;
	}

	private void cancelPendingCallback() {
		if (currentCallback != null) {
			backgroundHander.removeCallbacks(currentCallback);
			currentCallback = null;
		}
	}

	/**
	 * Replaces any pending check, so at most one is ever queued.
	 */
	private void dispatchBackground(final Activity activity) {
		cancelPendingCallback();

		currentCallback = new Runnable() {

			@Override
			public void run() {
				// The check runs one second later. It applies only if the stopped activity still
				// exists or no activity is left.
				if (callbacks.contains(activity) || callbacks.size() == 0) {
					onBecameBackground();
				}
			}
		};

		// The 1000 ms delay gives the next activity time to start and cancel this check.
		backgroundHander.postDelayed(currentCallback, 1000);
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		// At least one live activity is required: on an empty list, get(-1) throws.
		List<Activity> callbacksCopy = callbacks;
		Activity currentActivity = callbacksCopy.get(callbacksCopy.size() - 1);
		currentActivity.startActivityForResult(intent, requestCode);
	}

	public boolean startIntentSenderForResult(IntentSender intent, int requestCode,
	                                          Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) {
		try {
			List<Activity> callbacksCopy = callbacks;
			Activity currentActivity = callbacksCopy.get(callbacksCopy.size() - 1);
			currentActivity.startIntentSenderForResult(intent, requestCode,
					fillInIntent, flagsMask, flagsValues, extraFlags);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
			// false is returned only when the sender fails to send.
			return false;
		}
		return true;
	}

	public interface AppStateListener {
		void onBecameForeground();

		void onBecameBackground();
	}
}
