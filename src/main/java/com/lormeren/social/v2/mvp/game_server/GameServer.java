/*
 * Bridges a SmartFoxSocial connection to the app's event bus for a ticket lobby match. One of the
 * two init overloads builds a SmartFoxConfig, either from the game type's server info or from a
 * friend room config. It then creates the SmartFoxSocial with a friends-match listener and a
 * connection listener and starts the ticket match. The listeners turn server callbacks into bus
 * events through the send methods, which all route through handleEvent. The inBackground flag,
 * toggled by disableEvents and enableEvents, decides whether events reach the bus at once or wait
 * in enqueuedEvents, and whether a match start or completed table raises a system notification.
 * Outgoing actions delegate to smartFoxSocial, so init must run first.
 */
package com.lormeren.social.v2.mvp.game_server;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.crashlytics.android.Crashlytics;
import com.lormeren.analytics.AdjustTrackerFacade;
import com.lormeren.android.commons.notification.NotificationUtil;
import com.lormeren.mvp.FragmentLoader;
import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxSocial;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;
import com.lormeren.smartfoxsocial.listeners.SFSConnectionListener;
import com.lormeren.smartfoxsocial.listeners.SFSFriendsMatchListener;
import com.lormeren.smartfoxsocial.model.SFSFriendMatchData;
import com.lormeren.smartfoxsocial.model.SFSPlayersMessage;
import com.lormeren.smartfoxsocial.model.SFSRoomStatus;
import com.lormeren.smartfoxsocial.model.SFSTicketRoomState;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.lormeren.smartfoxsocial.model.commands.BotSeatPos;
import com.lormeren.smartfoxsocial.model.commands.PlayerSeatPos;
import com.lormeren.smartfoxsocial.rest.model.FriendRoomConfig;
import com.lormeren.social.R;
import com.lormeren.social.temp.GamesInfoJsonData;
import com.lormeren.social.temp.GamesInfoResponseData;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.social.v2.mvp.event.ticket_lobby.CancelFriendsMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.ChatMessageReceivedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.FullTableEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.MatchStartedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.NeedsReconnectionEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnConnectionLostEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnReconnectedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnReconnectionFailedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnRoomCompletedWithBotsEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnShowFriendsMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnTicketRoomCreatedEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.OnTicketRoomNonExistEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.RoomStatusUpdateEvent;
import com.lormeren.social.v2.mvp.model.pojo.ChatMessage;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;
import com.lormeren.social.v2.mvp.model.pojo.RoomDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameServer implements IGameServer {

	/**
	 * Supplies the current Activity for notifications, vibration, the bot screen name and
	 * tracking; may be null, which isActivityAvailable checks.
	 */
	private FragmentLoader	 							  fragmentLoader;
	private GameDetails 								  gameDetails;
	private String 									      userId;
	private String 										  webAuthToken;
	/**
	 * Events held while inBackground is true, kept in the order they were raised and drained front
	 * first by enableEvents.
	 */
	private List<BaseEvent>								  enqueuedEvents;
	/**
	 * Null until an init overload runs; methods that call it without a check, such as
	 * sendChatMessage, need init first.
	 */
	private SmartFoxSocial 								  smartFoxSocial;
	/**
	 * Starts false, so events are posted directly until disableEvents is called.
	 */
	private boolean										  inBackground;

	public GameServer(final FragmentLoader fragmentLoader, final String userId, final String webAuthToken, final GameDetails gameDetails) {
		this.fragmentLoader = fragmentLoader;
		this.userId = userId;
		this.webAuthToken = webAuthToken;
		this.gameDetails = gameDetails;
		this.enqueuedEvents = new ArrayList<>();
	}
	
	@Override
	public void init(final GamesInfoResponseData responseData) {
		// The server info entry is the one whose key equals the game type; when none matches,
		// getServerInfo returns null.
		final GamesInfoJsonData gamesInfoJsonData = getServerInfo(responseData, gameDetails.getGameType());
		final SmartFoxConfig smartFoxSetup = loadSmartFoxConfig(gamesInfoJsonData);
		smartFoxSocial = loadSmartFoxSocial(smartFoxSetup);
		// Passes the player count from gameDetails; the friend-room overload starts the match
		// without a count.
		smartFoxSocial.startTicketMatch(gameDetails.getNumberOfPlayers());
	}

	@Override
	public void init(final FriendRoomConfig friendRoomConfig) {
		// The friend room config adds ticket, platform, host and port on top of the common setup.
		final SmartFoxConfig smartFoxSetup = loadSmartFoxConfig(friendRoomConfig);
		smartFoxSocial = loadSmartFoxSocial(smartFoxSetup);
		smartFoxSocial.startTicketMatch();
	}

		@Override
	public void loadExistentTicketRoom() {
		// Before init, smartFoxSocial is null and this yields null too, so a non-existent room is
		// reported; a non-null state raises no event here.
		SFSTicketRoomState ticketRoomState = getTicketRoomState(smartFoxSocial);
		if (ticketRoomState == null) {
			sendOnTicketRoomNonExistEvent();
		}
	}

	@Override
	public void sendOnTicketRoomNonExistEvent() {
		BaseEvent event = new OnTicketRoomNonExistEvent();
		handleEvent(event);
	}
	
	@Override
	public void sendOnTicketRoomCreatedEvent(final String ticket) {
		BaseEvent event = new OnTicketRoomCreatedEvent(ticket);
		handleEvent(event);
	}

	@Override
	public void sendOnRoomStatusUpdateEvent(final RoomDetails roomDetails) {
		BaseEvent event = new RoomStatusUpdateEvent(roomDetails);
		handleEvent(event);
	}

	@Override
	public void sendOnMatchStartedEvent(final SmartFoxWrapper smartFoxWrapper, final PingManager pingManager, final String roomName) {
		// Hands the live connection objects and room name to subscribers so they can take over the
		// running match.
		MatchStartedEvent matchStartedIntent = new MatchStartedEvent();
		matchStartedIntent.setSmartFoxWrapper(smartFoxWrapper);
		matchStartedIntent.setPingManager(pingManager);
		matchStartedIntent.setRoomName(roomName);
		handleEvent(matchStartedIntent);
	}

	// While in background, events are queued until enableEvents() posts them
	private void handleEvent(final BaseEvent event) {
		if (inBackground) {
			enqueuedEvents.add(event);
		} else {
			// Foreground path: the event goes to the shared bus instance right away.
			BusProvider.getInstance().post(event);
		}
	}

	@Override
	public void sendOnCancelFriendsMatch() {
		BaseEvent event = new CancelFriendsMatchEvent();
		handleEvent(event);
	}

	@Override
	public void sendOnPlayersMessageReceivedEvent(final ChatMessage chatMessage) {
		BaseEvent event = new ChatMessageReceivedEvent(chatMessage);
		handleEvent(event);
	}

	@Override
	public void sendOnFullTableEvent() {
		BaseEvent event = new FullTableEvent();
		handleEvent(event);
	}

	@Override
	public void sendOnNeedsReconnection() {
		BaseEvent event = new NeedsReconnectionEvent();
		handleEvent(event);
	}

	@Override
	public void sendOnShowFriendsMatchEvent(){
		BaseEvent event = new OnShowFriendsMatchEvent();
		handleEvent(event);
	}

	@Override
	public void sendChatMessage(String message){
		// The sender id carries the same ".GALRELIO" suffix that isItMe() compares against.
		smartFoxSocial.sendChatMessage(getMyGalrelioPlayerId(), message);
	}

	@Override
	public void onSwapPositions(int seatPosition1, int seatPosition2){
		// Both seat indices are passed to the server unchanged.
		smartFoxSocial.changeSeatsPositions(seatPosition1, seatPosition2);
	}

	@Override
	public void onCompleteWithBots(){
		smartFoxSocial.sendCompleteWithBots();
	}

	@Override
	public void onQuitMatch(){
		// If init has not run, the null reference is reported to Crashlytics as a non-fatal
		// exception and nothing is stopped.
		if (smartFoxSocial != null) {
			// Clearing remainConnected before stop makes the connection listener skip
			// OnConnectionLostEvent for this deliberate disconnect.
			smartFoxSocial.setRemainConnected(false);
			smartFoxSocial.stop();
		} else {
			Crashlytics.logException(new RuntimeException("onQuitMatch() - smartFoxSocial reference is null"));
		}
	}

	@Override
	public void onReconnectionRetry() {
		smartFoxSocial.reconnect();
	}

	@Override
	public void onStartFriendMatch() {
		smartFoxSocial.sendStartMatch();
	}

	@Override
	public void sendOnRoomCompletedWithBots(RoomDetails roomDetails){
		BaseEvent event = new OnRoomCompletedWithBotsEvent(roomDetails);
		handleEvent(event);
	}

	@Override
	public void sendOnConnectionLost(){
		handleEvent(new OnConnectionLostEvent());
	}

	@Override
	public void sendOnReconnected(){
		handleEvent(new OnReconnectedEvent());
	}

	@Override
	public void sendOnReconnectionFailed(){
		handleEvent(new OnReconnectionFailedEvent());
	}

	@Override
	public void enableEvents(){
		// Removes from the front so events reach the bus in the order raised; for example, queued
		// [RoomStatusUpdate, MatchStarted] posts RoomStatusUpdate first. While draining,
		// inBackground is still true, so an event raised during a post joins the tail and this
		// loop posts it too.
		while(!enqueuedEvents.isEmpty()){
			BaseEvent enqueuedEvent = enqueuedEvents.remove(0);
			BusProvider.getInstance().post(enqueuedEvent);
		}
		inBackground = false;
	}

	@Override
	public void disableEvents(){
		// From here on, events queue, and match-start and table-complete notices go to the system
		// tray.
		inBackground = true;
	}

	@Override
	public void closeServerConnection(){
		// Same order as onQuitMatch: clear remainConnected first so the resulting connection loss
		// is not reported.
		smartFoxSocial.setRemainConnected(false);
		smartFoxSocial.stop();
	}

	/**
	 * Linear scan where the first match wins, so a duplicate key resolves to the earliest entry.
	 */
	private GamesInfoJsonData getServerInfo(final GamesInfoResponseData responseData, final String gameType){
		for (final GamesInfoJsonData gamesInfoJsonData : responseData.getServerInfo()) {
			if (gamesInfoJsonData.getKey().equals(gameType)){
				return gamesInfoJsonData;
			}
		}
		return null;
	}

	/**
	 * Only this path sets a ticket; the game-type path leaves it unset.
	 */
	private SmartFoxConfig loadSmartFoxConfig(final FriendRoomConfig friendRoomConfig) {
		SmartFoxConfig smartFoxConfig = getSmartFoxSetup();
		smartFoxConfig.setTicket(friendRoomConfig.getTicket());
		smartFoxConfig.setPlatform(friendRoomConfig.getPlatform());
		smartFoxConfig.setServerHost(friendRoomConfig.getServerName());
		smartFoxConfig.setServerPort(friendRoomConfig.getServerPort());
		return smartFoxConfig;
	} 

	private SmartFoxConfig loadSmartFoxConfig(final GamesInfoJsonData gamesInfoJsonData) {
		SmartFoxConfig smartFoxConfig = getSmartFoxSetup();
		smartFoxConfig.setPlatform(gamesInfoJsonData.getValue().getPlatform());
		smartFoxConfig.setServerHost(gamesInfoJsonData.getValue().getServerHost());
		smartFoxConfig.setServerPort(gamesInfoJsonData.getValue().getServerPort());
		return smartFoxConfig;
	}

	/**
	 * Settings shared by both paths: the auth token and login come from the constructor, and the
	 * rest are fixed values for this client.
	 */
	private SmartFoxConfig getSmartFoxSetup() {
		SmartFoxConfig smartFoxSetup = new SmartFoxConfig();
		smartFoxSetup.setAuthToken(webAuthToken);
		smartFoxSetup.setDeviceType("mobAndroid");
		smartFoxSetup.setLogin(userId);
		smartFoxSetup.setGameName("buraco");
		smartFoxSetup.setPassword("");
		smartFoxSetup.setZone("buracogame");
		smartFoxSetup.setVersionName("1.0.0");
		return smartFoxSetup;
	};

	/**
	 * Returns null both when no connection exists and when loadTicketRoom returns null.
	 */
	private SFSTicketRoomState getTicketRoomState(SmartFoxSocial smartFoxSocial) {
		SFSTicketRoomState ticketRoomState = null;

		if (smartFoxSocial != null) {
			ticketRoomState = smartFoxSocial.loadTicketRoom();
		}
		return ticketRoomState;
	}

	private SmartFoxSocial loadSmartFoxSocial(final SmartFoxConfig smartFoxSetup) {
		SmartFoxSocial smartFoxSocial = new SmartFoxSocial(smartFoxSetup);
		// With remainConnected true, later connection losses count as unexpected and are reported
		// until quit or close clears it.
		smartFoxSocial.setRemainConnected(true);
		smartFoxSocial.addFriendsMatchListener(getFriendsMatchListener());
		smartFoxSocial.addConnectionListener(getConnectionListener());
		return smartFoxSocial;
	}

	private SFSFriendsMatchListener getFriendsMatchListener() {
		return new SFSFriendsMatchListener() {

			@Override
			public void onEnterRoom(SFSFriendMatchData matchData) {}

			@Override
			public void onCreateRoom(SFSFriendMatchData matchData) {
				// The ticket is stored in the TicketInfo singleton before the event is raised, so
				// subscribers reading TicketInfo see it.
				final String ticket = matchData.getMatchTicket();
				TicketInfo.getInstance().setCurrentTicket(ticket);
				sendOnTicketRoomCreatedEvent(ticket);
			}

			@Override
			public void onMatchStarted(SmartFoxWrapper smartFoxWrapper, PingManager pingManager, String roomName) {
				// In background the user gets a notification and vibration; in foreground with a
				// live Activity any open notification is closed. The event is raised in both
				// cases, queued while in background.
				if (inBackground) {
					notifyMatchStarted();
				} else if (isActivityAvailable()) {
					Activity activity = fragmentLoader.loadActivity();
					Context appContext = activity.getApplicationContext();
					NotificationUtil.closeNotification(appContext);
				}
				sendOnMatchStartedEvent(smartFoxWrapper, pingManager, roomName);
			}

			@Override
			public void onRoomStatusUpdate(SFSRoomStatus roomStatusModel) {
				// Each update builds a fresh RoomDetails; human and bot seats are merged into one
				// list, humans first.
				final RoomDetails matchData = new RoomDetails();
				matchData.getGameDetails().setNumberOfPlayers(roomStatusModel.getNumPlayers());
				matchData.setStartFriendMatchTimeout(roomStatusModel.getStartFriendMatchTimeout());
				List<PlayerSeatPos> playersSeatPos = roomStatusModel.getPlayersSeatPos();
				List<BotSeatPos> botsSeatPos = roomStatusModel.getBotsSeatPos();
				matchData.setPlayersSeatPos(convert(playersSeatPos, botsSeatPos));
				// The completion check runs before the status event, so notification and tracking
				// happen even when the event itself is queued.
				if (matchData.hasAllTablePositionsCompleted()) {
					notifyTableComplete();
				}
				sendOnRoomStatusUpdateEvent(matchData);
				// A table completed with bots starts at once (bots loading, then the start).
				if (!botsSeatPos.isEmpty() && matchData.hasAllTablePositionsCompleted()) {
					sendOnRoomCompletedWithBots(matchData);
				}
			}

			@Override
			public void onPlayersMessageReceived(SFSPlayersMessage playersMessage) {
				// The user's own messages are dropped by comparing the sender id with userId plus
				// ".GALRELIO".
				if (!isItMe(playersMessage.getPlayerId())) {
					ChatMessage chatMessage = new ChatMessage();
					chatMessage.setPlayerName(playersMessage.getPlayerName());
					chatMessage.setMessage(playersMessage.getMessage());
					sendOnPlayersMessageReceivedEvent(chatMessage);
				}
			}

			@Override
			public void onCancelFriendsMatch() {
				// The connection is stopped with remainConnected cleared before the event, so a
				// resulting loss is not reported as lost.
				closeServerConnection();
				sendOnCancelFriendsMatch();
			}

			@Override
			public void onFullTable() {
				// As with cancel, close first so the disconnect is silent, then raise the event.
				closeServerConnection();
				sendOnFullTableEvent();
			}

			@Override
			public void onNeedsReconnection() {
				sendOnNeedsReconnection();
			}

			@Override
			public void onShowFriendsMatch() {
				sendOnShowFriendsMatchEvent();
			}
			
		};
	}

	private SFSConnectionListener getConnectionListener() {
		return new SFSConnectionListener(){

			@Override
			public void onConnectionLost() {
				// Reported only while remainConnected is true; losses after quit or close raise
				// nothing.
				if (smartFoxSocial.remainConnected()) {
					sendOnConnectionLost();
				}
			}

			@Override
			public void onReconnected() {
				sendOnReconnected();
			}

			@Override
			public void onReconnectionFailed() {
				sendOnReconnectionFailed();
			}

			// Connection failure and login outcome callbacks raise no events.
			@Override
			public void onConnectionFailed() {}

			@Override
			public void onConnectionLoginFailed() {}

			@Override
			public void onConnectionLoginSuccess() {}
			
		};
	}

	private void notifyTableComplete() {
		// Without a live Activity nothing happens, not even tracking; the push notification is
		// sent only in background, the tracking event in both cases.
		if (isActivityAvailable()) {
			Activity activity = fragmentLoader.loadActivity();
			Context appContext = activity.getApplicationContext();
			if (inBackground) {
				sendNotification(appContext, 
					R.string.ticket_lobby_match_ready_to_start_push_notification_title, R.string.ticket_lobby_match_ready_to_start_push_notification_message);
			}
			// Capacity 1 fits the single "screen" attribute.
			HashMap<String, String> attributes = new HashMap<String, String>(1);
			attributes.put("screen", "table");
			AdjustTrackerFacade.trackGeneric(appContext, R.string.adjusttracker_table_complete, attributes);
		}
	}

	private void notifyMatchStarted() {
		// Reached only from the background branch of onMatchStarted.
		if (isActivityAvailable()) {
			Activity activity = fragmentLoader.loadActivity();
			Context appContext = activity.getApplicationContext();
			sendNotification(appContext, 
				R.string.ticket_lobby_match_has_started_push_notification_title, R.string.ticket_lobby_match_has_started_push_notification_message);
		}
	}

	private void sendNotification(final Context appContext, final int titleResId, final int messageResId) {
		// Both resource ids are resolved to strings; after posting the notification the device
		// vibrates.
		final String title = appContext.getString(titleResId);
		final String message = appContext.getString(messageResId);
		NotificationUtil.sendNotification(appContext, title, message, null, null);
		vibrate();
	}

	private void vibrate() {
		Activity ticketLobbyActivity = fragmentLoader.loadActivity();
		Context context = ticketLobbyActivity.getApplicationContext();
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Half a second of vibration.
		final long vibrationDurationInMillis = 500;
		v.vibrate(vibrationDurationInMillis);
	}

	private boolean isItMe(final String playerId) {
		String myGalrelioPlayerId = getMyGalrelioPlayerId();
		// equals is called on the built id, so a null playerId counts as not the user's own.
		return myGalrelioPlayerId.equals(playerId);
	}

	/**
	 * The own id is userId plus ".GALRELIO"; for example, userId "42" gives "42.GALRELIO".
	 */
	private String getMyGalrelioPlayerId() {
		return userId.concat(".GALRELIO");
	}

	private List<com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos> convert(
		List<PlayerSeatPos> playersSeatPos, List<BotSeatPos> botsSeatPos) {

		// Initial capacity covers humans only; adding bots grows the list.
		List<com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos> convertedSeatPositions 
		= new ArrayList<com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos>(playersSeatPos.size());
		
		for (int i = 0; i < playersSeatPos.size(); i++) {
			com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos playerSeatPos = convert(playersSeatPos.get(i));
			convertedSeatPositions.add(playerSeatPos);
		}

		// Bots are appended after humans, so list order is not seat order; each entry carries its
		// own seatPos.
		for (int i = 0; i < botsSeatPos.size(); i++) {
			com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos botSeatPos = convert(botsSeatPos.get(i));
			convertedSeatPositions.add(botSeatPos);
		}

		return convertedSeatPositions;
	}

	private com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos convert(PlayerSeatPos playerSeatPos) {
		com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos convertedSeatPos 
		= new com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos();
		convertedSeatPos.setAvatarUrl(playerSeatPos.getAvatarUrl());
		convertedSeatPos.setPlatformName(playerSeatPos.getPlatformName());
		convertedSeatPos.setPlatformUserId(playerSeatPos.getPlatformUserId());
		convertedSeatPos.setPlayerId(playerSeatPos.getPlayerId());
		convertedSeatPos.setScreenName(playerSeatPos.getScreenName());
		convertedSeatPos.setSeatPos(playerSeatPos.getSeatPos());
		return convertedSeatPos;
	}
	
	private com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos convert(BotSeatPos botSeatPos) {
		com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos convertedSeatPos 
		= new com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos();
		// String.valueOf of the bot name serves as both player id and platform user id; the screen
		// name is the localized robot string, and a drawable stands in for an avatar URL.
		convertedSeatPos.setPlayerId(String.valueOf(botSeatPos.getName()));
		convertedSeatPos.setPlatformUserId(String.valueOf(botSeatPos.getName()));
		convertedSeatPos.setScreenName(fragmentLoader.loadActivity().getString(R.string.robot_name));
		convertedSeatPos.setSeatPos(botSeatPos.getSeatPos());
		convertedSeatPos.setAvatarDrawable(R.drawable.avatar_robot);
		return convertedSeatPos;
	}

	private boolean isActivityAvailable() {
		// True only when a loader exists and its Activity is non-null and not finishing.
		return fragmentLoader != null 
		&& fragmentLoader.loadActivity() != null 
		&& !fragmentLoader.loadActivity().isFinishing();
	}

}
