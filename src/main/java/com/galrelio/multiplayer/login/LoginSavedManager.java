/*
 * Remembers which login method was used last, plus that method's credentials, in the app's default
 * SharedPreferences. Each save method writes its credentials encrypted with SimpleCrypto under a
 * constant seed, sets its own boolean flag true and the other three false. The has methods read
 * those flags, and the getters read the strings back and decrypt them. clearLoginData resets every
 * flag and removes every stored credential. All writes use apply, so later reads in the same
 * process see the new values at once.
 */
package com.galrelio.multiplayer.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class LoginSavedManager {
	
	/**
	 * Preference keys. After any save or clear here, at most one of the four boolean keys is true.
	 */
	private static final String LOGIN_GALRELIO = "l_galrelio";
	private static final String LOGIN_GALRELIO_EMAIL = "l_galrelio_email";
	private static final String LOGIN_GALRELIO_PASS = "l_galrelio_pass";
	private static final String LOGIN_FACEBOOK = "l_facebook";
	private static final String LOGIN_FACEBOOK_TOKEN= "l_facebook_token";
	private static final String LOGIN_GOOGLE= "l_google";
	private static final String LOGIN_GOOGLE_EMAIL= "l_google_email";
	private static final String LOGIN_GOOGLE_AUTH_TOKEN= "l_google_auth_token";
	private static final String LOGIN_GUEST = "l_guest";
	
	
	/**
	 * Both values are encrypted before the editor opens, so a failure in either one writes nothing
	 * and leaves the earlier login state as it was. The exception is only printed. Stored Facebook
	 * or Google strings are not removed.
	 */
	public static void saveLoginGalrelio(final Context context, final String pEmail, final String pPassword){
		try {
			String email = SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", pEmail);
			String password = SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", pPassword);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			Editor editor= prefs.edit();
			editor.putBoolean(LOGIN_GALRELIO, true);
			editor.putBoolean(LOGIN_FACEBOOK, false);
			editor.putBoolean(LOGIN_GUEST, false);
			editor.putBoolean(LOGIN_GOOGLE, false);
			editor.putString(LOGIN_GALRELIO_EMAIL, email);
			editor.putString(LOGIN_GALRELIO_PASS, password);
			// apply updates the in-memory preferences at once and writes to disk in the
			// background.
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets Facebook as the only active method; the previous Galrelio or Google credentials stay
	 * stored until clearLoginData runs.
	 */
	public static void saveLoginFacebook(final Context context, final String pAccessToken){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			Editor editor= prefs.edit();
			editor.putBoolean(LOGIN_GALRELIO, false);
			editor.putBoolean(LOGIN_FACEBOOK, true);
			editor.putBoolean(LOGIN_GUEST, false);
			editor.putBoolean(LOGIN_GOOGLE, false);
			// If encryption throws here, the editor is dropped before apply, so none of the flag
			// changes above are written either.
			editor.putString(LOGIN_FACEBOOK_TOKEN, SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", pAccessToken));
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveLoginGoogle(final Context context, final String email, final String token){
		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			Editor editor= prefs.edit();
			editor.putBoolean(LOGIN_GALRELIO, false);
			editor.putBoolean(LOGIN_FACEBOOK, false);
			editor.putBoolean(LOGIN_GUEST, false);
			editor.putBoolean(LOGIN_GOOGLE, true);
			// The email and token are encrypted inside the same try, so if either fails the whole
			// edit is dropped, flags included.
			editor.putString(LOGIN_GOOGLE_EMAIL, SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", email));
			editor.putString(LOGIN_GOOGLE_AUTH_TOKEN, SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", token));
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Guest mode stores no credentials and has no try block. Credentials saved earlier for other
	 * methods stay until clearLoginData runs.
	 */
	public static void saveLoginGuest(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		Editor editor= prefs.edit();
		editor.putBoolean(LOGIN_GALRELIO, false);
		editor.putBoolean(LOGIN_FACEBOOK, false);
		editor.putBoolean(LOGIN_GOOGLE, false);
		editor.putBoolean(LOGIN_GUEST, true);
		editor.apply();
	}
	
	/**
	 * The flags are written as false rather than removed. The has methods return false in both
	 * cases, and the getters return null once the strings are gone.
	 */
	public static void clearLoginData(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		Editor editor= prefs.edit();
		editor.putBoolean(LOGIN_GALRELIO, false);
		editor.putBoolean(LOGIN_FACEBOOK, false);
		editor.putBoolean(LOGIN_GUEST, false);
		editor.putBoolean(LOGIN_GOOGLE, false);
		editor.remove(LOGIN_FACEBOOK_TOKEN);
		editor.remove(LOGIN_GALRELIO_EMAIL);
		editor.remove(LOGIN_GALRELIO_PASS);
		editor.remove(LOGIN_GOOGLE_EMAIL);
		editor.remove(LOGIN_GOOGLE_AUTH_TOKEN);
		editor.apply();
	}
	
	/**
	 * Returns false when the key was never written.
	 */
	public static boolean hasLoginGalrelio(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(LOGIN_GALRELIO, false);
	}
	
	public static String getLoginGalrelioEmail(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String email = prefs.getString(LOGIN_GALRELIO_EMAIL, null);
		// A missing key returns null without attempting decryption.
		if(email!=null){
			try {
				email = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", email);

			} catch (Exception e) {
				e.printStackTrace();
				// A stored value that fails to decrypt comes back as null, so callers cannot tell
				// it apart from no saved email.
				email=null;
			}
		}
		return email;
	}
	
	public static String getLoginGalrelioPassword(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String password = prefs.getString(LOGIN_GALRELIO_PASS, null);
		if(password!=null){
			try {
				password = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", password);

			} catch (Exception e) {
				e.printStackTrace();
				// As with the email, a failed decryption is reported as null.
				password=null;
			}
		}
		return password;
	}
	
	public static boolean hasLoginFacebook(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(LOGIN_FACEBOOK, false);
	}
	
	/**
	 * Returns the token decrypted from the form written by saveLoginFacebook, or null when
	 * nothing is stored or when decryption fails.
	 */
	public static String getLoginFacebookToken(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token = prefs.getString(LOGIN_FACEBOOK_TOKEN, null);
		if(token!=null){
			try {
				token = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", token);
			} catch (Exception e) {
				e.printStackTrace();
				token=null;
			}
		}
		return token;
	}
	
	public static boolean hasLoginGuest(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(LOGIN_GUEST, false);
	}
	
	public static boolean hasLoginGoogle(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(LOGIN_GOOGLE, false);
	}
	
	/**
	 * If decryption fails, the stored encrypted text is returned instead of null, unlike the
	 * Galrelio getters.
	 */
	public static String getLoginGoogleEmail(final Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String email =  prefs.getString(LOGIN_GOOGLE_EMAIL, null);
		if(email!=null){
			try {
				email = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", email);

			} catch (Exception e) {
				// The value is not reset here, so on failure the caller receives the encrypted
				// string as stored.
				e.printStackTrace();
			}
		}
		return email;
	}
	
	/**
	 * Decrypts the stored token the same way as getLoginGoogleEmail: null when absent, and the
	 * stored encrypted text when decryption throws.
	 */
	public static String getLoginGoogleAuthToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String authToken = prefs.getString(LOGIN_GOOGLE_AUTH_TOKEN, null);
		if(authToken!=null){
			try {
				authToken = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", authToken);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return authToken;
	}
}
