/*
 * Copies a player's seat data out of a PlayerSeatPos model and pairs it with a separate view seat
 * position supplied by the caller, kept next to the model's own seat. Every field can be replaced
 * through setters after construction. toString builds a short text covering the id, both positions
 * and the screen name.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos;

public class ViewPlayerSeatPos {

	private String platformUserId;
	private Integer viewSeatPos;
	private Integer seatPos;
	private String screenName;
	private Integer avatarDrawable;
	private String avatarUrl;
	
	/**
	 * Every field except viewSeatPos is read from the model here, so later reassignments on the
	 * model are not reflected. A null playerSeatPos throws NullPointerException on the first
	 * getter call.
	 */
	public ViewPlayerSeatPos(PlayerSeatPos playerSeatPos, Integer viewSeatPos) {
		this.platformUserId = playerSeatPos.getPlatformUserId();
		this.viewSeatPos = viewSeatPos;
		this.seatPos = playerSeatPos.getSeatPos();
		this.screenName = playerSeatPos.getScreenName();
		this.avatarUrl = playerSeatPos.getAvatarUrl();
		this.avatarDrawable = playerSeatPos.getAvatarDrawable();
	}
	
	public String getPlatformUserId() {
		return platformUserId;
	}
	
	public void setPlatformUserId(String platformUserId) {
		this.platformUserId = platformUserId;
	}
	
	public Integer getViewSeatPos() {
		return viewSeatPos;
	}
	
	public void setViewSeatPos(Integer viewSeatPos) {
		this.viewSeatPos = viewSeatPos;
	}
	
	public Integer getSeatPos() {
		return seatPos;
	}
	
	public void setSeatPos(Integer seatPos) {
		this.seatPos = seatPos;
	}
	
	public String getScreenName() {
		return screenName;
	}
	
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public Integer getAvatarDrawable() {
		return avatarDrawable;
	}
	
	public void setAvatarDrawable(Integer avatarDrawable) {
		this.avatarDrawable = avatarDrawable;
	}
	
	@Override
	public String toString() {
		// Only id, both positions and screen name are included; the avatar fields are left out,
		// and null fields print as the text null.
		String string = "{";
		string += "platUserId='" + this.platformUserId + "', ";
		string += "viewSeatPos=" + this.viewSeatPos + ", ";
		string += "seatPos=" + this.seatPos + ", ";
		string += "screenName='" + this.screenName + "'";
		string += "}   ";
		
		return string;
	}
	
}
