package com.galrelio.sounds;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Loads sound effects from the assets, under a base path set once before loading.
 */
public class SoundFactory {

	/**
	 * Joined to each asset path by plain concatenation, hence the trailing slash setAssetBasePath
	 * asks for; set it before the first load.
	 */
	private static String assetBasePath = "";

	private SoundFactory() {
	}

	/**
	 * The path must end with "/", for example "sfx/".
	 */
	public static void setAssetBasePath(final String pAssetBasePath) {
		assetBasePath = pAssetBasePath;
	}

	/**
	 * Loads the asset (under the base path) into the manager's pool; a missing asset throws
	 * IOException.
	 */
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		// The descriptor stays open, as with the engine's own sound loader: the effects are loaded
		// once, for the life of the process.
		final AssetFileDescriptor assetFileDescriptor = pContext.getAssets().openFd(assetBasePath + pAssetPath);
		// The 1 is the load priority; the returned sample id is what the new Sound passes back to
		// play.
		final int soundId = pSoundManager.getSoundPool().load(assetFileDescriptor, 1);
		return new Sound(pSoundManager, soundId);
	}
}
