/*
 * Pairs an invite-to-play URL with the ShareChannel it was requested for, so a subscriber knows
 * where to send the link. Both fields come from the constructor and can be replaced later through
 * setters.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.ShareChannel;

public class OnLoadInviteToPlayUrlSuccessEvent extends BaseEvent {

	private String inviteToPlayUrl;
	private ShareChannel shareChannel;

	public OnLoadInviteToPlayUrlSuccessEvent(String inviteToPlayUrl, ShareChannel shareChannel) {
		this.inviteToPlayUrl = inviteToPlayUrl;
		this.shareChannel = shareChannel;
	}

	public String getInviteToPlayUrl() {
		return inviteToPlayUrl;
	}

	public void setInviteToPlayUrl(String inviteToPlayUrl) {
		this.inviteToPlayUrl = inviteToPlayUrl;
	}

	public ShareChannel getShareChannel() {
		return shareChannel;
	}

	public void setShareChannel(ShareChannel shareChannel) {
		this.shareChannel = shareChannel;
	}
}
