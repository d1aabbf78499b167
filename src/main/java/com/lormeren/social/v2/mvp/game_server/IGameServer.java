/*
 * Contract between the ticket lobby and its game server connection. Calls fall into three groups.
 * Setup covers the two init overloads and loadExistentTicketRoom. Outward actions to the server
 * cover chat, seat swaps, bots, start, quit, reconnection retry and close. The send methods raise
 * lobby events. disableEvents and enableEvents decide whether those events are delivered at once
 * or held.
 */
package com.lormeren.social.v2.mvp.game_server;

import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;
import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;
import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.model.pojo.ChatMessage;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;

public interface IGameServer {

	void init(final FriendRoomConfig friendRoomConfig);
	
	void init(final GamesInfoResponseData responseData);
	
	/**
	 * In GameServer, disable holds events, and enable posts the held ones in order and resumes
	 * direct delivery.
	 */
	void disableEvents();
	
	void enableEvents();

	void loadExistentTicketRoom();

	void sendOnTicketRoomCreatedEvent(final String ticket);

	void sendOnRoomStatusUpdateEvent(final RoomDetails roomDetails);

	void sendOnTicketRoomNonExistEvent();

	void sendOnCancelFriendsMatch();
	
	void sendOnFullTableEvent();

	void sendOnNeedsReconnection();

	void sendOnMatchStartedEvent(final SmartFoxWrapper smartFoxWrapper, final PingManager pingManager, final String roomName);

	void sendOnPlayersMessageReceivedEvent(final ChatMessage chatMessage);

	void sendOnShowFriendsMatchEvent();

	void sendChatMessage(String message);

	void onSwapPositions(int seatPosition1, int seatPosition2);

	void onCompleteWithBots();

	void onQuitMatch();

	void onReconnectionRetry();

	void onStartFriendMatch();

	void sendOnRoomCompletedWithBots(final RoomDetails roomDetails);
	
	void sendOnConnectionLost();

	void sendOnReconnected();

	void sendOnReconnectionFailed();

	void closeServerConnection();
}
