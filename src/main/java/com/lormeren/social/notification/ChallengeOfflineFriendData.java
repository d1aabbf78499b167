/*
 * Gson-mapped body of a push message's "inviteData" JSON. It carries the sender's name and photo
 * URL, a type string matched against NotificationType values, and a payload list passed on to the
 * pending-intent factory. Each JSON key equals its field name through @SerializedName.
 */
package com.lormeren.social.notification;

import com.lormeren.onlineservice.model.PayloadItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChallengeOfflineFriendData {

	@Expose
	@SerializedName("facebookFriendId")
	private String facebookFriendId;

	@Expose
	@SerializedName("facebookName")
	private String facebookName;
	
	@Expose
	@SerializedName("facebookPhotoUrl")
	private String facebookPhotoUrl;
	
	/**
	 * Raw string rather than NotificationType; a missing or unknown value makes
	 * NotificationType.getType return null.
	 */
	@Expose
	@SerializedName("type")
	private String type;
	
	/**
	 * Must be non-null for CHALLENGE and CHALLENGE_MATCH_TICKET messages, which are otherwise only
	 * logged; INSTALL_BROADCAST does not check it.
	 */
	@Expose
	@SerializedName("payload")
	private ArrayList<PayloadItem> payload;

	/**
	 * Empty constructor lets Gson create the object before filling its fields from JSON.
	 */
	public ChallengeOfflineFriendData() {
		
	}
	
	/**
	 * Stores the list reference as given, so later changes to that list show through getPayload.
	 */
	public ChallengeOfflineFriendData(String facebookFriendId, String facebookName, String facebookPhotoUrl, String type, ArrayList<PayloadItem> payload) {
		this.facebookFriendId = facebookFriendId;
		this.facebookName = facebookName;
		this.facebookPhotoUrl = facebookPhotoUrl;
		this.type = type;
		this.payload = payload;
		
	}
	/**
	 * @return The facebookFriendId
	 */
	public String getFacebookFriendId() {
		return facebookFriendId;
	}

	/**
	 * @param facebookFriendId The facebookFriendId
	 */
	public void setFacebookFriendId(String facebookFriendId) {
		this.facebookFriendId = facebookFriendId;
	}

	/**
	 * @return The facebookName
	 */
	public String getFacebookName() {
		return facebookName;
	}

	/**
	 * @param facebookName The facebookName
	 */
	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	/**
	 * @return The facebookPhotoUrl
	 */
	public String getFacebookPhotoUrl() {
		return facebookPhotoUrl;
	}

	/**
	 * @param facebookPhotoUrl The facebookPhotoUrl
	 */
	public void setFacebookPhotoUrl(String facebookPhotoUrl) {
		this.facebookPhotoUrl = facebookPhotoUrl;
	}

	/**
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return The payload
	 */
	public ArrayList<PayloadItem> getPayload() {
		return payload;
	}

	/**
	 * @param payload The payload
	 */
	public void setPayload(ArrayList<PayloadItem> payload) {
		this.payload = payload;
	}
}
