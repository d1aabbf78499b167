/*
 * Contract for loading a ticket's friend room configuration by ticket and auth token, reporting
 * through a success or an error send method.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnLoadTicketRoomInfoErrorEvent;

public interface ITicketRoomInfoDataAccess {

    void loadTicketRoomInfo(String ticket, String authToken);

    void sendOnLoadTicketRoomInfoSuccessEvent(FriendRoomConfig friendRoomConfig);

    void sendOnLoadTicketRoomInfoErrorEvent(OnLoadTicketRoomInfoErrorEvent errorEvent);

}
