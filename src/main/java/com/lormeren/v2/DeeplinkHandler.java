/*
 * Turns an accepted match invite into an open ticket lobby. It reports the acceptance to the
 * tracker using the attribution values already stored in the TicketInfo singleton, builds a
 * MatchConfig from cached credentials, and starts TicketLobbyActivity as a guest for the ticket.
 */
package com.lormeren.v2;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.v2.activity.TicketLobbyActivity;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;

public class DeeplinkHandler {

    private Context context;

    public DeeplinkHandler(Context context) {
        this.context = context;
    }

    public void handleMatchInviteType(String ticketId) {
        TicketInfo ticketInfo = TicketInfo.getInstance();
        AdjustTrackerFacade.trackChallengeAcceptEvent(ticketInfo.getAdvertisingId(), ticketInfo.getProfileId(), ticketInfo.getAdGroup());
        MatchConfig matchConfig = MatchConfigLoader.getPreLoadedMatchConfig(context);
        // The three-argument start sets FLAG_ACTIVITY_NEW_TASK, which is what allows it to be
        // launched from this application context rather than from an Activity.
        TicketLobbyActivity.start(FacebookSdk.getApplicationContext(), matchConfig, ticketId);
    }
}
