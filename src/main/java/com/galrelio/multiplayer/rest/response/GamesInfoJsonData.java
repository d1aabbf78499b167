/*
 * Pairs a string key with a game details object. It is serializable and prints both parts through
 * toString for logging.
 */
package com.galrelio.multiplayer.rest.response;

import com.galrelio.multiplayer.playerprofile.GameInfoDetails;

import java.io.Serializable;

public class GamesInfoJsonData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private GameInfoDetails value;

	public final String getKey() {
		return key;
	}
	public final void setKey(String key) {
		this.key = key;
	}

    public GameInfoDetails getValue() {
        return value;
    }

    public void setValue(GameInfoDetails value) {
        this.value = value;
    }
    
    @Override
   	public String toString() {
   		// The value part is printed through GameInfoDetails' own toString, so its format depends
   		// on that class.
   		return "GamesInfoJsonData [key=" + key + ", value=" + value + "]";
   	}

}
