package com.galrelio.social;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lormeren.social.EventsBrokerListenersConfig;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.model.UserStatus;
import com.galrelio.buraco.social.DialogsLifecycle;
import com.galrelio.buraco.social.SocialActivityConfig;
import com.galrelio.buraco.social.SocialActivityConfigBuilder;
import com.galrelio.buraco.social.SocialActivityDelegate;

/**
 * This may be considered an abstract Activity in the sense that it already organizes the basic
 * logic for the Social lifecycle through a {@link SocialActivityDelegate}, which is given a
 * {@link ContextLoader} supplying internal components to the Social SDK.
 *
 * Each subclass decides, through {@link #shouldInitEventsBroker()}, whether the EventsBroker is
 * initialized in {@code onResume}, and supplies its own {@link DialogsLifecycle} and
 * {@link EventsBrokerListenersConfig}.
 */

public abstract class BaseSocialActivity extends AppCompatActivity {

	private SocialActivityDelegate socialActivityDelegate;
	private ContextLoader contextLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The null check keeps a delegate that already exists instead of replacing it if onCreate
		// runs again on the same instance.
		if (socialActivityDelegate == null) {
			socialActivityDelegate = new SocialActivityDelegate(this, getContextLoader());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The config is rebuilt on every resume, so a changed DialogsLifecycle from the subclass
		// is picked up each time.
		boolean shouldInitEventsBroker = shouldInitEventsBroker();
		SocialActivityConfigBuilder socialActivityConfigBuilder = new SocialActivityConfigBuilder()
				.setDialogsLifecycle(getDialogsLifecycle());
		SocialActivityConfig socialActivityConfig = socialActivityConfigBuilder.createSocialActivityConfig();
		// Each Activity extending this one determines when it's okay to init Social's EventsBroker
		if (shouldInitEventsBroker) {
			socialActivityDelegate.initEventsBroker(socialActivityConfig,
					getEventsBrokerListenersConfig());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		socialActivityDelegate.onPause();
	}

	@Override
	public void onBackPressed() {
		// The system back handling runs only when the delegate returns true; a false return means
		// the delegate consumed the press.
		if (socialActivityDelegate.onBackPressed()) {
			super.onBackPressed();
		}
	}
	public boolean isEventsBrokerBackPressed(){
		return socialActivityDelegate.isEventsBrokerBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		socialActivityDelegate.onStart();
	}

	protected abstract EventsBrokerListenersConfig getEventsBrokerListenersConfig();

	/**
	 * It must return whether or not some Game's Activity wants to init and handle Social's EventsBroker
	 *
	 * @return {@code true} if it wants to, {@code false} otherwise
	 */
	public abstract boolean shouldInitEventsBroker();

	/**
	 * If a Game has its own Dialog Lifecycle, it must return its local
	 * {@link DialogsLifecycle} through this method.
	 *
	 * @return the proper {@link DialogsLifecycle} for the Activity
	 */
	public abstract DialogsLifecycle getDialogsLifecycle();
	protected void setUserStatus(UserStatus userStatus) {
		socialActivityDelegate.setUserStatus(userStatus);
	}

	protected int getTotalOnlineFriends(){
		return socialActivityDelegate.getTotalOnlineFriends();
	}

	protected void showNoInternetAccess(){
		socialActivityDelegate.showNoInternetAccess();
	}

	/**
	 * Created lazily and cached, so the delegate and any later caller share one ContextLoader for
	 * this Activity.
	 */
	private ContextLoader getContextLoader() {
		if (contextLoader == null) {
			contextLoader = new ContextLoader() {

				@Override
				public String getActivityName() {
					return BaseSocialActivity.this.getActivityName();
				}

				@Override
				public Context loadContext() {
					// The application context is handed out rather than the Activity, so holding
					// it does not keep this Activity alive.
					return getApplicationContext();
				}

				@Override
				public ViewGroup loadRootView() {
					// The root of the decor view is the window's top container, used as the parent
					// ViewGroup for Social views.
					return (ViewGroup) getWindow().getDecorView().getRootView();
				}
			};
		}
		return contextLoader;
	}

	/**
	 * toString includes the identity hash, so two instances of the same Activity class get
	 * different names.
	 */
	private String getActivityName() {
		return this.toString();
	}
}
