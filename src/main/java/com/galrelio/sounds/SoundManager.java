package com.galrelio.sounds;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Holds the SoundPool that the game's sound effects are loaded into and played from.
 */
public class SoundManager {

	/**
	 * At most five effects sound at once; starting another beyond that makes SoundPool stop one of
	 * the playing streams.
	 */
	private static final int MAX_SIMULTANEOUS_STREAMS = 5;

	private final SoundPool soundPool;

	@SuppressWarnings("deprecation")
	public SoundManager() {
		// Effects play on the music stream, the one the game screen's volume keys control.
		soundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	SoundPool getSoundPool() {
		return soundPool;
	}
}
