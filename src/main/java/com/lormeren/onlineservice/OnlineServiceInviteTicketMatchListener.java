package com.lormeren.onlineservice;

import com.lormeren.onlineservice.model.OnlineServiceFriend;

/**
 * Interface used to get the client informed about the incoming matchticket invitations.
 */
public interface OnlineServiceInviteTicketMatchListener {
    /**
     * Notify when a friend sends him a matchticket invitation.
     *
     * @param sentByFriend Friend which has sent the invitation
     * @param gameType     Gametype to be played
     * @param ticket       Match ticket to be joined/played
     */
    void onInviteTicketMatch(OnlineServiceFriend sentByFriend, String gameType, String ticket);
}
