/*
 * Reads string values from one preferences file, where each value may sit in plain form or in an
 * encrypted store opened over the same file name. A boolean flag kept in the plain file decides
 * whether the encrypted store is checked at all: if the flag is absent or true it is checked, and
 * if false only plain values are read. A value found in the encrypted store goes through
 * getEncryptedDataAndClear, which returns it and then removes the entry stored under the key's
 * hash, so each such value is handed out once.
 */
package com.lormeren.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.securepreferences.SecurePreferences;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CurrencyEncryption {

	private Context context;
	private String fileName;

	private final String HAS_ENCRYPTED_DATA = "HAS_ENCRYPTED_DATA";

	public CurrencyEncryption(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;
	}
	
	/**
	 * Falls back to the plain value when the flag is false, when the encrypted store lacks the
	 * key, or when opening or querying that store throws. When the encrypted store has the key,
	 * its value is returned and then cleared.
	 */
	protected String getUnencryptedData(String key) {
		boolean hasEncryptedWallet = false;
		if (this.hasEncryptedDataChecked()) {
			try {
				// carregar variavel com carteira criptografada
				SharedPreferences prefs2 = new SecurePreferences(this.context, "", fileName);
				
				long currentMillis = System.currentTimeMillis();
				hasEncryptedWallet = prefs2.contains(key);
				log("TIME TO RUN SecurePreferences.contains(key) = "+(System.currentTimeMillis() - currentMillis)+" milliseconds");
			} catch (Exception e) {
				String newMessage;
				newMessage = "getUnencryptedData() - The device isn't able to use SecurePreferences: " + e.getMessage();
				log(newMessage);
			}
		}
		
		if (hasEncryptedWallet) {
			return getEncryptedDataAndClear(key);
		} else {
			// carregar variavel com carteira nao criptografada
			return this.readNormalPreference(key);
		}
	}

	public String readNormalPreference(String key) {
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Returns null when the key was never written.
		String savedJsonString = prefs.getString(key, null);
		log(String.format("readNormalPreference(%s) = %s ", key, savedJsonString));
		return savedJsonString;
	}
	
	public String readEncryptedPreference(String key) {
		long currentMillis = System.currentTimeMillis();
		SharedPreferences prefs = new SecurePreferences(this.context, "", this.fileName);
		String savedJsonString = prefs.getString(key, null);
		log("TIME TO RUN readEncryptedPreference() = "+(System.currentTimeMillis() - currentMillis)+" milliseconds");
		return savedJsonString;
	}

	/**
	 * apply() writes to disk asynchronously, but later reads of this file through
	 * SharedPreferences already see false.
	 */
	protected void setNoLongerEncryptedData() {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(HAS_ENCRYPTED_DATA, false);
		editor.apply();
	}
	
	protected void setHasEncryptedData() {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(HAS_ENCRYPTED_DATA, true);
		editor.apply();
	}
	
	public boolean hasEncryptedDataChecked() {
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		boolean hasEncryptedData = true;
		// sem a flag gravada, assume que ha dados criptografados
		if (prefs.contains(HAS_ENCRYPTED_DATA)) {
			hasEncryptedData = prefs.getBoolean(HAS_ENCRYPTED_DATA, true);
		}
		
		log("hasEncryptedDataChecked() - "+ hasEncryptedData);
		return hasEncryptedData;
	}
	
	/**
	 * The value is read first and then cleared, so the caller still gets it even though the stored
	 * copy is gone.
	 */
	String getEncryptedDataAndClear(String key) {
		log("getEncryptedDataAndClear() - Unencrypting data...");
		
		long currentMillis = System.currentTimeMillis();
		String encryptedWalletJson = readEncryptedPreference(key);
		this.clearEncryptedData(key);
		
		log("TIME TO RUN getEncryptedDataAndClear() = "+(System.currentTimeMillis() - currentMillis)+" milliseconds");
		
		return encryptedWalletJson;
	}

	private void clearEncryptedData(String key) {
		long currentMillis = System.currentTimeMillis();
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		
		// remove a entrada criptografada, gravada sob o hash da chave
		String hashKey = hashPrefKey(key);
		prefs.edit().remove(hashKey).apply();
		
		log("TIME TO RUN clearEncryptedData() = "+(System.currentTimeMillis() - currentMillis)+" milliseconds");
	}
	
	/**
	 * Hashes the key's UTF-8 bytes with SHA-256 and encodes the result as Base64 without line
	 * breaks, which always gives a 44-character string. Returns null if hashing or encoding
	 * throws.
	 */
	private String hashPrefKey(String key){
	    MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("SHA-256");
	        byte[] bytes = key.getBytes("UTF-8");
	        digest.update(bytes, 0, bytes.length);
	        byte[] sha1hash = digest.digest();

	        /* Since Base64 is a text representation of a binary thing*/
	        return Base64.encodeToString(sha1hash, Base64.NO_WRAP);
	    } catch (NoSuchAlgorithmException e) {
	        log("hashPrefKey() - It couldn't possible to use SHA-256 algorithm from MessageDigest entity.");
	    } catch (UnsupportedEncodingException e) {
	    	log("hashPrefKey() - It doesn't support Base64 encode.");
	    } catch (Exception e) {
	    	log("hashPrefKey() - " + e.getMessage());
	    }

	    return null;
	}
	
	/**
	 * Writes to standard output with the class name as a prefix, not to the Logger used elsewhere.
	 */
	private void log(String message) {
		System.out.println(getClass().getName() + " - " + message);
	}
}
