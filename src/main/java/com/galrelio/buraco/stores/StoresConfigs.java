/*
 * Reports which store or partner build is running by reading boolean flags from the app's
 * resources, and derives feature choices from them. createInstance must be called once before
 * instance(), which returns null until then. Later calls to createInstance are ignored. Only the
 * application context is kept, and the flags are looked up again on every call.
 */
package com.galrelio.buraco.stores;

import android.content.Context;

import com.galrelio.buraco.R;

public class StoresConfigs {
	private Context appContext;

	private static StoresConfigs instance;

	public static void createInstance(Context appContext) {
		if (instance == null) {
			instance = new StoresConfigs(appContext);
		}
	}

	public static StoresConfigs instance() {
		return instance;
	}

	private StoresConfigs(Context appContext) {
		super();
		this.appContext = appContext.getApplicationContext();
	}

	public boolean isBemobiBuild() {
		return this.appContext.getResources().getBoolean(R.bool.bemobi_build);
	}
	
	public boolean isGalaxyAppsBuild() {
		return this.appContext.getResources().getBoolean(R.bool.galaxyapps_build);
	}

	public boolean isPlayPhoneBuild() {
		return this.appContext.getResources().getBoolean(R.bool.playphone_build);
	}
	
	public boolean isPlaystoreBuild() {
		return this.appContext.getResources().getBoolean(R.bool.playstore_build);
	}
	
	public boolean isAlcatelBuild() {
		return this.appContext.getResources().getBoolean(R.bool.alcatel_build);
	}
	
	public boolean isMultilaserBuild() {
		return this.appContext.getResources().getBoolean(R.bool.multilaser_build);
	}
	
	public boolean isClaroIlimitadoBuild() {
		return this.appContext.getResources().getBoolean(R.bool.claroilimitado_build);
	}
	
	/**
	 * True unless either the Bemobi or the Claro Ilimitado flag is set.
	 */
	public boolean isToUseSmartAds() {
		return !isBemobiBuild() && !isClaroIlimitadoBuild();
	}

	public boolean isToShowRateBox() {
		return this.isPlaystoreBuild();
	}

	/**
	 * The inverse of the Play Store check, so the like button is removed on every other build.
	 */
	public boolean isToRemoveLikeButton() {
		return !this.isPlaystoreBuild();
	}
	
}
