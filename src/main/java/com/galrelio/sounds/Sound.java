package com.galrelio.sounds;

/**
 * One sound effect loaded into a SoundManager's pool.
 */
public class Sound {

	private final SoundManager soundManager;
	private final int soundId;

	Sound(final SoundManager pSoundManager, final int pSoundId) {
		soundManager = pSoundManager;
		soundId = pSoundId;
	}

	/**
	 * Plays the effect once at full volume.
	 */
	public void play() {
		// Both channel volumes at 1.0, priority 1, no loop (0), normal playback rate 1.0.
		soundManager.getSoundPool().play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
