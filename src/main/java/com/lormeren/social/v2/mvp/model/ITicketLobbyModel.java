package com.lormeren.social.v2.mvp.model;

import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.ShareChannel;

/**
 * Model for a ticket lobby's share links: it asks the data access to produce one URL per share
 * channel and then reads them back by channel.
 */
public interface ITicketLobbyModel {

	/**
	 * Given a ticket id
	 * requests a share link for {@link ShareChannel#FACEBOOK_MESSENGER},
	 * {@link ShareChannel#WHATSAPP} and {@link ShareChannel#OTHERS}
	 */
	void generateShareUrls(String ticketId, String advertisingId, GalrelioAuthRequest galrelioAuthRequest);

	/**
	 * Given a share Channel
	 * retrieves the share url held by the data access
	 */
	String getShareUrl(ShareChannel shareChannel);
}
