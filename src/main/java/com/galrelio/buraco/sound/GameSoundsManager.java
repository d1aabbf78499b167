/*
 * Plays the game's sound effects and a short device vibration through a single enum instance, each
 * gated by a user switch stored in the default shared preferences. loadGameSounds must run before
 * any other method: it keeps the context and the vibrator, reads both switches, and loads every
 * clip from the sfx/ asset folder into one shared SoundManager. Each play method checks the sound
 * switch before playing its clip, and vibrate checks the vibration switch. The two setters write
 * the new value to preferences and to the field, so the choice takes effect at once and survives a
 * restart.
 */
package com.galrelio.buraco.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.galrelio.sounds.Sound;
import com.galrelio.sounds.SoundFactory;
import com.galrelio.sounds.SoundManager;

import java.io.IOException;

/**
 * Manage sound effects in the game.
 *
 */
public enum GameSoundsManager {
    INSTANCE;

    /**
     * Duration in milliseconds passed to Vibrator.vibrate on each vibrate call.
     */
    private static final long VIBRATE_TIME_IN_MILISECONDS = 300;

    /**
     * Asset file names, resolved under the sfx/ base path that loadGameSounds sets before creating
     * any clip.
     */
    private static final String SOUND_QUIT = "penalty_quit_game.wav";
    private static final String SOUND_CHAT = "chat.wav";
    private static final String SOUND_DEFEAT = "defeat.wav";
    private static final String SOUND_MENU = "popup.wav";
    private static final String SOUND_TURN_START = "turn_start.wav";
    private static final String SOUND_TURN_END = "turn_end.wav";
    private static final String SOUND_CARD = "card_sound.wav";
    private static final String SOUND_CANASTA_CLEAN = "canasta_clean.wav";
    private static final String SOUND_CANASTA_500 = "canasta500.wav";
    private static final String SOUND_CANASTA_1000 = "canasta1000.wav";
    private static final String SOUND_POT = "pot_acquired.wav";
    private static final String SOUND_VICTORY = "victory.mp3";
    private static final String SOUND_ERROR = "error.wav";

    /**
     * Clips created by loadGameSounds; they stay null until it runs.
     */
    private Sound soundQuit;
    private Sound soundChat;
    private Sound soundDefeat;
    private Sound soundMenu;
    private Sound soundTurnStart;
    private Sound soundTurnEnd;
    private Sound soundCard;
    private Sound soundCanastaClean;
    private Sound soundCanasta500;
    private Sound soundCanasta1000;
    private Sound soundPot;
    private Sound soundVictory;
    private Sound soundError;

    /**
     * One manager, created when the class initialises, that every clip is registered with.
     */
    private static final SoundManager soundManager = new SoundManager();
    private Vibrator vibrator;
    private Context applicationContext;

    /**
     * Preference keys for the two switches; a missing key reads as true, so sound and vibration
     * start enabled.
     */
    private static final String PREF_SOUND_ENABLE = "sound_enabled";
    private static final String PREF_VIBRATION_ENABLE = "vibration_enabled";
    /**
     * These defaults apply only until loadGameSounds replaces them with the stored values.
     */
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;
    
	public void loadGameSounds(final Context pApplicationContext) {

		// Kept so the setters can open the same preferences later.
		applicationContext = pApplicationContext;
		vibrator = (Vibrator) pApplicationContext.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Must come before the createSoundFromAsset calls so the file names resolve inside the
		// sfx/ folder.
		SoundFactory.setAssetBasePath("sfx/");
		try {
	    	// The switches are read before any clip is loaded, so they are set even if a clip
	    	// fails to load.
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
	    	soundEnabled = prefs.getBoolean(PREF_SOUND_ENABLE, true);
	    	vibrationEnabled = prefs.getBoolean(PREF_VIBRATION_ENABLE, true);
			soundCanastaClean = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_CLEAN);
			soundCanasta500 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_500);
			soundCanasta1000 = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CANASTA_1000);
			soundCard = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CARD);
			soundChat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_CHAT);
			soundDefeat = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_DEFEAT);
			soundQuit = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_QUIT);
			soundMenu = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_MENU);
			soundPot = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_POT);
			soundTurnStart = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_START);
			soundTurnEnd = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_TURN_END);
			soundVictory = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_VICTORY);
			soundError = SoundFactory.createSoundFromAsset(soundManager, applicationContext, SOUND_ERROR);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	public void playCanastaClean(){
		if(soundEnabled){
			soundCanastaClean.play();
		}
	}
	
	public void playCanasta500(){
		if(soundEnabled){
			soundCanasta500.play();
		}
	}
	
	public void playCanasta1000(){
		if(soundEnabled){
			soundCanasta1000.play();
		}
	}
	
	public void playCard(){
		if(soundEnabled){
			soundCard.play();
		}
	}
	
	public void playChat(){
		if(soundEnabled){
			soundChat.play();
		}
	}
	
	public void playDefeat(){
		if(soundEnabled){
			soundDefeat.play();
		}
	}
	
	public void playQuitGame(){
		if(soundEnabled){
			soundQuit.play();
		}
	}

	public void playMenu(){
		if(soundEnabled){
			soundMenu.play();
		}
	}	

	public void playPot(){
		if(soundEnabled){
			soundPot.play();
		}
	}
	
	public void playTurnEnd(){
		if(soundEnabled){
			soundTurnEnd.play();
		}
	}
	
	public void playTurnStart(){
		if(soundEnabled){
			soundTurnStart.play();
		}
	}

	public void playVictory(){
		if(soundEnabled){
			soundVictory.play();
		}
	}
	
	public void playError() {
		if(soundEnabled){
			soundError.play();
		}
	}

	/**
	 * Reuses the menu clip rather than a separate asset.
	 */
	public void playAction() {
		if(soundEnabled){
			soundMenu.play();
		}
	}

	/**
	 * Reuses the chat clip rather than a separate asset.
	 */
	public void playWarning() {
		if(soundEnabled){
			soundChat.play();
		}
	}

	public void vibrate(){
		if(vibrationEnabled){
			vibrator.vibrate(VIBRATE_TIME_IN_MILISECONDS);
		}
	}
	
	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean pEnabled){
		// apply() writes to disk in the background while the in-memory preferences update at once;
		// the field is also set so the next play call sees the change.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		editor.putBoolean(PREF_SOUND_ENABLE, pEnabled);
		editor.apply();
		
		soundEnabled = pEnabled;
	}

	public boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	public void setVibrationEnabled(boolean pEnabled) {
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		editor.putBoolean(PREF_VIBRATION_ENABLE, pEnabled);
        editor.apply();
        
		vibrationEnabled = pEnabled;
	}
}
