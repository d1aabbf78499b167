/*
 * Serializable profile holder with an id, a screen name, an avatar URL, a platform name and a
 * platform user id. All five are plain strings, set and read without checks.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class ProfileData implements Serializable {

	private static final long serialVersionUID = -6133635565830136507L;
	
	private String id;
	private String screenName;
	private String avatarUrl;
	private String platformName;
	private String platformUserId;
	
	/**
	 * Every accessor here is final, so subclasses cannot override any of them.
	 */
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	/**
	 * The username accessors read and write screenName, and the avatar accessors below use
	 * avatarUrl, so these property names differ from the field names.
	 */
	public final String getUsername() {
		return screenName;
	}
	public final void setUsername(String username) {
		this.screenName = username;
	}
	public final String getAvatar() {
		return avatarUrl;
	}
	public final void setAvatar(String avatar) {
		this.avatarUrl = avatar;
	}
	/**
	 * @return the platformName
	 */
	public final String getPlatformName() {
		return platformName;
	}
	/**
	 * @param platformName the platformName to set
	 */
	public final void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	/**
	 * @return the platformUserId
	 */
	public final String getPlatformUserId() {
		return platformUserId;
	}
	/**
	 * @param platformUserId the platformUserId to set
	 */
	public final void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}

}
