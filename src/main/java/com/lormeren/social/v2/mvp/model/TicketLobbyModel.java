/*
 * Builds one invite-to-play request body per share channel for a ticket and hands each body to the
 * injected data access, which loads the matching share link. The model keeps no state besides that
 * data access object. A later getShareUrl call reads from the same object, so a channel's link is
 * only there once the data access has stored the result of an earlier generateShareUrls call.
 */
package com.lormeren.social.v2.mvp.model;

import com.lormeren.social.v2.mvp.GalrelioAuthRequest;
import com.lormeren.social.v2.mvp.ShareChannel;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.ITicketLobbyDataAccess;
import com.lormeren.social.v2.mvp.model.pojo.InviteToPlayBody;

import java.util.ArrayList;
import java.util.List;

public class TicketLobbyModel implements ITicketLobbyModel {

    private ITicketLobbyDataAccess dataAccess;

    public TicketLobbyModel(ITicketLobbyDataAccess dataAccess) {
        this.dataAccess = dataAccess;
    }

    @Override
    public void generateShareUrls(String ticketId, String advertisingId, GalrelioAuthRequest authRequest) {
        List<InviteToPlayBody> bodies = getInviteBodyList(ticketId, advertisingId);
        for (int i = 0; i < bodies.size(); i++) {
            final InviteToPlayBody body = bodies.get(i);
            dataAccess.loadInviteToPlayUrl(authRequest, body);
        }
    }

    @Override
    public String getShareUrl(ShareChannel shareChannel) {
        return dataAccess.getShareUrl(shareChannel);
    }

    private List<InviteToPlayBody> getInviteBodyList(String ticketId, String adId) {
        // The capacity of 3 matches the three channels added below. Adding a channel here also
        // means one more load per generateShareUrls call.
        List<InviteToPlayBody> bodies = new ArrayList<>(3);
        bodies.add(generateInviteToPlayBody(ticketId, adId, ShareChannel.FACEBOOK_MESSENGER));
        bodies.add(generateInviteToPlayBody(ticketId, adId, ShareChannel.WHATSAPP));
        bodies.add(generateInviteToPlayBody(ticketId, adId, ShareChannel.OTHERS));
        return bodies;
    }

    private InviteToPlayBody generateInviteToPlayBody(String ticketId, String adId, ShareChannel
            shareChannel) {
        InviteToPlayBody body = new InviteToPlayBody();
        body.setAdvertisingId(adId);
        body.setTicket(ticketId);
        // The channel is sent as the text that its toString gives, not as the enum value itself.
        body.setShareChannel(shareChannel.toString());
        return body;
    }

}
