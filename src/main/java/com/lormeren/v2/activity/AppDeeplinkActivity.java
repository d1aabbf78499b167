/*
 * Receives smart deeplink features and handles a match invite. It copies the link's attribution
 * parameters into the shared TicketInfo singleton, reports the receipt, and then decides whether
 * to open the lobby for the ticket right away. The activity finishes itself on every path, so it
 * never stays on screen. The ticket stored in TicketInfo marks a lobby as pending or open;
 * TicketLobbyActivity clears it on destroy and when the match starts.
 */
package com.lormeren.v2.activity;

import android.text.TextUtils;
import android.util.Log;

import com.lormeren.smartdeeplink.SmartDeepLinkActivity;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.v2.DeeplinkHandler;
import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.BuracoApplication;
import com.galrelio.buraco.adjusttracker.AdjustTrackerFacade;

import java.util.Map;

/**
 * Entry point for smart deeplinks; only the "buraco" type is handled, others are logged and the screen closes.
 */
public class AppDeeplinkActivity extends SmartDeepLinkActivity {

    private static final String TAG = "AppDeeplinkActivity";

    public static final String TYPE_MATCH_INVITE = "buraco";

    @Override
    public void onLoadFeature(String type, Map<String, String> parameters) {
        switch (type) {
            case TYPE_MATCH_INVITE:
                // Any of these parameters may be missing from the link, in which case null is
                // stored in TicketInfo and passed to the tracker.
                String ticketId = parameters.get("ticket");
                String adGroup = parameters.get("adgroup");
                String profileId = parameters.get("profileId");
                String advertisingId = parameters.get("advertisingId");

                TicketInfo ticketInfo = TicketInfo.getInstance();
                ticketInfo.setAdGroup(adGroup);
                ticketInfo.setProfileId(profileId);
                ticketInfo.setAdvertisingId(advertisingId);
                // This is read before the new ticket is stored, so it holds the ticket from an
                // earlier invite, if there is one.
                String currentTicket = ticketInfo.getCurrentTicket();
                AdjustTrackerFacade.trackChallengeReceiveEvent(BuracoApplication.lastActivity, advertisingId, profileId, adGroup);

                // During a running game the ticket is only remembered and nothing is opened.
                // Otherwise a lobby opens only when no ticket is pending. For example, with "A"
                // stored and a new link for "B" and no game running, nothing changes and "B" is
                // dropped.
                if (BuracoActivity.hasOnGoingGame) {
                    ticketInfo.setCurrentTicket(ticketId);
                } else if (TextUtils.isEmpty(currentTicket)) {
                    ticketInfo.setCurrentTicket(ticketId);
                    new DeeplinkHandler(getApplicationContext()).handleMatchInviteType(ticketId);
                }
                finish();
                break;
            default:
                Log.w(TAG, "Pay attention!!! Feature not mapped: " + type);
                finish();
        }
    }
}
