package com.lormeren.social.temp;

import java.io.Serializable;

/**
 * json parsing fragment
 */
public class GamesInfoJsonData implements Serializable {

	/**
	 * Bumping this version makes previously serialized instances fail to deserialize.
	 */
	private static final long	serialVersionUID	= 1L;

	private String				key;

	/**
	 * The value has to be Serializable too, or serializing this object fails; GameInfoDetails is.
	 */
	private GameInfoDetails		value;

	/**
	 * @return the key
	 */
	public final String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public final void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the value
	 */
	public GameInfoDetails getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(GameInfoDetails value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "GamesInfoJsonData [key=" + key + ", value=" + value + "]";
	}
}
