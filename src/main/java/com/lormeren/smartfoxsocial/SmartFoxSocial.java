package com.lormeren.smartfoxsocial;

import com.crashlytics.android.Crashlytics;
import com.lormeren.smartfoxsocial.listeners.SFSConnectionListener;
import com.lormeren.smartfoxsocial.listeners.SFSFriendsMatchListener;
import com.lormeren.smartfoxsocial.listeners.SFSReconnectMatchListener;
import com.lormeren.smartfoxsocial.logging.Logger;
import com.lormeren.smartfoxsocial.model.SFSFriendMatchData;
import com.lormeren.smartfoxsocial.model.SFSPlayersMessage;
import com.lormeren.smartfoxsocial.model.SFSRoomStatus;
import com.lormeren.smartfoxsocial.model.SFSTicketRoomState;
import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.lormeren.smartfoxsocial.model.commands.AcceptInvitation;
import com.lormeren.smartfoxsocial.model.commands.CancelFriendsMatch;
import com.lormeren.smartfoxsocial.model.commands.ChangeSeatPos;
import com.lormeren.smartfoxsocial.model.commands.CompleteWithBots;
import com.lormeren.smartfoxsocial.model.commands.ConfigParameters;
import com.lormeren.smartfoxsocial.model.commands.ConnectLobby;
import com.lormeren.smartfoxsocial.model.commands.ConnectMatch;
import com.lormeren.smartfoxsocial.model.commands.ConnectServer;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatch;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.lormeren.smartfoxsocial.model.commands.MatchSeatsPos;
import com.lormeren.smartfoxsocial.model.commands.Player;
import com.lormeren.smartfoxsocial.model.commands.PlayersMessage;
import com.lormeren.smartfoxsocial.model.commands.Profile;
import com.lormeren.smartfoxsocial.model.commands.QuitPlayer;
import com.lormeren.smartfoxsocial.model.commands.ShowFriendsMatch;
import com.lormeren.smartfoxsocial.model.commands.StartFriendsMatch;
import com.lormeren.smartfoxsocial.model.events.Connection;
import com.lormeren.smartfoxsocial.model.events.Event;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import sfs2x.client.core.BaseEvent;

/**
 * This the facade class that provides the resources for other apps
 * utilize the framework.
 * 
 */
public class SmartFoxSocial {
    private SmartFoxSocialState socialState = new SmartFoxSocialState();
    /**
     * This field is static, so every SmartFoxSocial instance shares one configuration. Calling
     * setConfig on any instance replaces it for all of them, and the server-driven updates to
     * generation, ticket and host also reach all of them.
     */
    private static SmartFoxConfigPriv config;

    private List<SFSConnectionListener> connectionListeners = new ArrayList<SFSConnectionListener>();
    private List<SFSFriendsMatchListener> friendsMatchListeners = new ArrayList<SFSFriendsMatchListener>();
    private List<SFSReconnectMatchListener> reconnectMatchListeners = new ArrayList<SFSReconnectMatchListener>();

    private SmartFoxConnector connector;
    private SmartFoxEventHandler eventHandler;

    private boolean connectionHasBeenLost;
    private boolean eventQueueEnabled;
    private boolean ticketMatchStartNotified;

    /**
     * Creates a trivial instance of SmartFoxSocial, without configuration.
     * To set the configuration {@link #setConfig(SmartFoxConfig)} must be
     * called.
     */
    public SmartFoxSocial() {
        log("SmartFoxSocial: creating instance...");
        // This constructor leaves the shared config as it was, so setConfig must have been called
        // before any start method, because start() passes that config to the connector.
        setupClient();
    }

    /**
     * Creates an instance of SmartFoxSocial, with the specified configuration.
     * 
     * @param config {@link SmartFoxConfig} with the desired configuration.
     */
    public SmartFoxSocial(SmartFoxConfig config) {
        log("SmartFoxSocial: configuration %s", config);
        setConfig(config);
        setupClient();
    }

    /**
     * Creates the necessary instances of classes needed to run SmartFoxSocial client, i.e,
     * an instance of {@link SmartFoxEventHandler} and an instance of {@link SmartFoxConnector}.
     */
    private void setupClient() {
        log("creating an instance of SmartFoxEventHandler.");
        this.eventHandler = new SmartFoxEventHandler();
        log("creating an instance of SmartFoxConnector.");
        // The connector is handed the event handler before any listener is registered on it.
        // Events only reach this class after setupEventListeners and setupCommandListeners run.
        this.connector = new SmartFoxConnector(this.eventHandler);
        setupEventListeners();
        setupCommandListeners();
    }

    /**
     * @return the current ticket.
     */
    public String getCurrentTicket(){
        // This reads the shared static config. After a ticket match room is created, it returns
        // the ticket stored by processCreateFriendMatchTicket.
        return SmartFoxSocial.config.getTicket();
    }

    /**
     * If connector is connected, returns the current ticket room state, null otherwise.
     * @return the current ticket room state if client is connected, null otherwise.
     */
    public SFSTicketRoomState loadTicketRoom(){
        // Callers get null, not stale state, whenever the connector reports it is not connected.
        if(connector.isConnected())
            return socialState.getTicketRoomState();
        else
            return null;
    }

    /**
     * Stores the SmartFox configuration.
     * 
     * @param config {@link SmartFoxConfig} with the desired configuration.
     */
    public void setConfig(SmartFoxConfig config) {
        log("setConfig: configuration %s", config);
        log("creating a copy of a private instance of SmartFoxConfig.");
        // A new SmartFoxConfigPriv is built from the argument, and later changes made by this
        // class go to that object rather than to the caller's SmartFoxConfig.
        SmartFoxSocial.config = new SmartFoxConfigPriv(config);
    }

    /**
     * Checks if to remain connected.
     * 
     * @return True if the Framework is set to remain connected ones it disconnects.
     *         False, otherwise.
     */
    public boolean remainConnected() {
        return connector.remainConnected();
    }

    /**
     * Sets if it should remain connected.
     * 
     * @param remain can be set as true to remain connected or false otherwise.
     */
    public void setRemainConnected(boolean remain) {
        connector.setRemainConnected(remain);
    }

    /**
     * Adds a connection listener.
     * 
     * @param connectionListener reference to the listener object.
     */
    public void addConnectionListener(SFSConnectionListener connectionListener) {
        log("addConnectionListener: connectionListener %s", connectionListener);
        // The contains check keeps each listener registered once, so it is notified once per
        // event. A null listener can still be added, but every dispatch loop skips nulls.
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    /**
     * Removes a connection listener.
     * 
     * @param connectionListener reference to the listener object.
     */
    public void removeConnectionListener(SFSConnectionListener connectionListener) {
        log("removeConnectionListener: connectionListener %s", connectionListener);
        // Removing a listener that was never added leaves the list unchanged.
        connectionListeners.remove(connectionListener);
    }

    /**
     * Adds a friends match listener.
     * 
     * @param friendsMatchListener reference to the listener object.
     */
    public void addFriendsMatchListener(SFSFriendsMatchListener friendsMatchListener) {
        log("addFriendsMatchListener: friendsMatchListener %s", friendsMatchListener);
        if (!friendsMatchListeners.contains(friendsMatchListener)) {
            friendsMatchListeners.add(friendsMatchListener);
        }
    }

    /**
     * Removes a friends match listener.
     * 
     * @param friendsMatchListener reference to the listener object.
     */
    public void removeFriendsMatchListener(SFSFriendsMatchListener friendsMatchListener) {
        log("removeFriendsMatchListener: friendsMatchListener %s", friendsMatchListener);
        friendsMatchListeners.remove(friendsMatchListener);
    }

    /**
     * Adds a reconnect match listener.
     * 
     * @param reconnectMatchListener reference to the listener object.
     */
    public void addReconnectMatchListener(SFSReconnectMatchListener reconnectMatchListener) {
        log("addReconnectMatchListener: reconnectMatchListener %s", reconnectMatchListener);
        if (!reconnectMatchListeners.contains(reconnectMatchListener)) {
            reconnectMatchListeners.add(reconnectMatchListener);
        }
    }

    /**
     * Removes a reconnect match listener.
     * 
     * @param reconnectMatchListener reference to the listener object.
     */
    public void removeReconnectMatchListener(SFSReconnectMatchListener reconnectMatchListener) {
        log("removeReconnectMatchListener: reconnectMatchListener %s", reconnectMatchListener);
        reconnectMatchListeners.remove(reconnectMatchListener);
    }

    /**
     * Removes all the registered listeners.
     */
    public void removeAllListeners() {
        log("removeAllListeners();");
        connectionListeners.clear();
        friendsMatchListeners.clear();
        reconnectMatchListeners.clear();
    }

    /**
     * Starts the connection to the SmartFox server in order to accept a friend
     * match.
     * 
     * @param matchData {@link SFSFriendMatchData} with data related to the match.
     */
    public void start(SFSFriendMatchData matchData) {
        log("start: matchData %s", matchData);
        // A call made while connected or connecting is ignored and the pending intent is kept.
        // socialState is cleared only right before a fresh connection.
        if (!connector.isConnected() && !connector.isConnecting()) {
            socialState.clear();
            // Only the intent is recorded here. The invitation is actually accepted when
            // connectLobby arrives after login, in processConnectLobby.
            socialState.setShouldAcceptInvitationAfterLogin(true, matchData);
            start();
        } else
            log("start: already connected or connecting, returning...");
    }

    /**
     * Starts the connection to the SmartFox server in order to send a friend
     * match invitation.
     * 
     * @param playerId the current player's Id.
     * @param invitingPlayerId the invited player's Id.
     * @param numPlayers the number of players the match should have.
     */
    public void start(String playerId, String invitingPlayerId, int numPlayers) {
        log("start: playerId %s, invitingPlayerId: %s, numPlayers %s", playerId, invitingPlayerId, numPlayers);
        if (!connector.isConnected() && !connector.isConnecting()) {
            socialState.clear();
            // Marking this client as the match creator happens before the connection starts, so
            // the flag is set by the time lobby and seat commands arrive.
            socialState.setMatchCreator(true);
            CreateFriendMatch createFriendMatch = new CreateFriendMatch();
            createFriendMatch.setNumPlayers(numPlayers);
            createFriendMatch.setPlayerId(playerId);
            createFriendMatch.setPlayerIdInvited(invitingPlayerId);
            log("start: createFriendMatch data %s", createFriendMatch);
            // The create request is kept in socialState until connectLobby arrives. It cannot be
            // sent yet because there is no lobby room name to address it to.
            socialState.setShouldCreateFriendMatchAfterLogin(true, createFriendMatch);
            start();
        } else
            log("start: already connected or connecting, returning...");
    }

    /**
     * Starts the connection to the SmartFox server in order to create a ticket match.
     * 
     * @param numPlayers the number of players the match should have.
     */
    public void startTicketMatch(int numPlayers){
        log("start: numPlayers %s", numPlayers);
        if (!connector.isConnected() && !connector.isConnecting()) {
            socialState.clear();
            socialState.setMatchCreator(true);
            // The ticket-match flag makes processConnectMatch skip notifyMatchStarting. For ticket
            // matches the start is reported from the "turn" command instead.
            socialState.setTicketMatch(true);
            CreateFriendMatchTicket createFriendMatchTicket = new CreateFriendMatchTicket();
            createFriendMatchTicket.setNumPlayers(numPlayers);
            // The creator id comes from the configured login, not from a parameter, so setConfig
            // must have supplied a login.
            createFriendMatchTicket.setPlayerId(SmartFoxSocial.config.getLogin());
            log("start: createFriendMatchTicket data %s", createFriendMatchTicket);
            socialState.setShouldCreateFriendMatchTicketAfterLogin(true, createFriendMatchTicket);
            start();
        } else
            log("start: already connected or connecting, returning...");
    }

    /**
     * Starts a reconnection process to the server.
     */
    public void reconnectMatch() {
        log("reconnectMatch()");
        if (!connector.isConnected() && !connector.isConnecting()) {
            socialState.clear();
            // processConnectLobby and processConnectMatch check this flag first. A lobby answer
            // means the match is already over, and a match answer means the match is resumed.
            socialState.setReconnectMatch(true);
            start();
        } else
            log("reconnectMatch: already connected or connecting, returning...");
    }

    public void quitMatch(String playerId){
        QuitPlayer quitPlayer = new QuitPlayer();
        quitPlayer.setPlayerId(playerId);
        // This is sent to whatever room socialState currently holds, which is the lobby or the
        // match depending on the last connect command.
        this.connector.sendCommand("quitPlayer", quitPlayer, this.socialState.getCurrentRoomName());
    }

    /**
     * Starts a ticket process to the server.
     */
    public void startTicketMatch() {
        log("connectFriendMacth");
        if (!connector.isConnected() && !connector.isConnecting()) {
            socialState.clear();
            // Ticket submit mode is the last branch of processConnectLobby. It runs only when none
            // of the create, accept or reconnect intents are set.
            socialState.setTicketSubmit(true);
            socialState.setTicketMatch(true);
            start();
        } else
            log("start: already connected or connecting, returning...");
    }

    /**
     * Sends a chat message.
     * 
     * @param playerId the current player's Id.
     * @param message text message to be sent to the server.
     */
    public void sendChatMessage(String playerId, String message) {
        PlayersMessage playersMessage = new PlayersMessage();
        playersMessage.setPlayerId(playerId);
        playersMessage.setMessage(message);
        sendChatMessage(playersMessage);
    }

    /**
     * Changes the seat's position of the player.
     * 
     * @param seatPos the current player's position.
     * @param newSeatPos the new player's position.
     */
    public void changeSeatsPositions(int seatPos, int newSeatPos) {
        // When the client is not connected, the request is dropped silently.
        if (connector.isConnected()) {
            ChangeSeatPos changeSeatPos = new ChangeSeatPos();
            changeSeatPos.setSeatPos(seatPos);
            changeSeatPos.setNewSeatPos(newSeatPos);
            changeSeatPosition(changeSeatPos);
        }
    }

    /**
     * Establishes the connection to the SmartFox server with the current configuration.
     */
    private void start() {
        log("start();");
        // This starts the chain connection event, then login, then the connectLobby command, and
        // the queued intent is acted on at the end of that chain.
        ticketMatchStartNotified = false;
        connector.connect(config);
    }

    /**
     * Disconnects the framework from the SmartFox server.
     */
    public void stop() {
        log("stop();");
        // State is cleared before disconnecting, so events that arrive during shutdown find no
        // pending intent.
        socialState.clear();
        connector.disconnect();
    }

    /**
     * Asks the connector to reconnect.
     */
    public void reconnect(){
        // Unlike restart, this keeps socialState and the current intent, and does not pass the
        // config again.
        connector.reconnect();
    }

    /**
     * Restarts the connection.
     */
    public void restart() {
        log("restart();");
        socialState.clear();
        // Clearing first drops any pending intent. Once the new connection reaches connectLobby,
        // it will hit the final throw unless a flag has been set again.
        connector.reconnect(config);
    }

    /**
     * Pauses the ping manager.
     */
    public void pause() {
        log("pause()");
        // Once a match has started the ping keeps running while paused, presumably so the server
        // does not drop the player mid-match.
        if (!socialState.hasMatchStarted()) {
            log("pause: stopping ping manager...");
            connector.getPingManager().stop();
        } else {
            log("pause: match already started, will not stop ping manager, returning...");
        }
    }

    /**
     * Resumes the ping manager.
     */
    public void resume() {
        log("resume()");
        if (!socialState.hasMatchStarted()) {
            // Before connectLobby the ping manager is left untouched, because the ping frequency
            // is configured from configParameters during login.
            if (socialState.hasReceivedConnectLobby()) {
                log("resume: resetting ping manager...");
                connector.getPingManager().reset();
                if (connector.getPingManager().getPingListener() != null) {
                    log("resume: sending one time ping...");
                    // A single ping is sent right away on resume instead of waiting a full
                    // interval after the pause.
                    connector.getPingManager().getPingListener().onPingTime();
                } else {
                    log("resume: ping listener is null, could not send one time ping...");
                }
            } else {
                log("resume: has not received connect lobby yet...");
            }
        } else {
            log("resume: match already started, will not reset ping manager, returning...");
        }
    }

    /**
     * Sends the SmartFox command 'playersMessage'.
     * 
     * @param playersMessage {@link PlayersMessage} with the message to be sent.
     */
    private void sendChatMessage(PlayersMessage playersMessage) {
        log("sendChatMessage: playersMessage %s", playersMessage);
        connector.sendCommand("playersMessage", playersMessage, socialState.getCurrentRoomName());
    }

    /**
     * Sends the SmartFox command 'changeSeatPos'.
     * 
     * @param changeSeatPos {@link ChangeSeatPos} with the back end required information.
     */
    private void changeSeatPosition(ChangeSeatPos changeSeatPos) {
        log("changeSeatPosition: changeSeatPos %s", changeSeatPos);
        connector.sendCommand("changeSeatPos", changeSeatPos, socialState.getCurrentRoomName());
    }

    /**
     * Sends the SmartFox command 'createFriendMatch'.
     * 
     * @param createFriendMatch {@link CreateFriendMatch} with the match creation information.
     */
    private void createFriendsMatch(CreateFriendMatch createFriendMatch) {
        log("createFriendsMatch: friendMatch %s", createFriendMatch);
        connector.sendCommand("createFriendMatch", createFriendMatch, socialState.getCurrentRoomName());
    }

    /**
     * Sends the SmartFox command 'createFriendMatchTicket'.
     * @param createFriendMatchTicket {@link CreateFriendMatchTicket} with the match creation information.
     */
    private void createFriendsMatchTicket(CreateFriendMatchTicket createFriendMatchTicket){
        log("createFriendsMatchTicket: friendMatchTicket %s", createFriendMatchTicket);
        connector.sendCommand("createFriendMatchTicket", createFriendMatchTicket, socialState.getCurrentRoomName());
    }

    /**
     * Sends the SmartFox command 'acceptInvitation'.
     * 
     * @param matchData {@link SFSFriendMatchData} with the data related to the match.
     */
    private void acceptInvitation(SFSFriendMatchData matchData) {
        log("acceptInvitation: matchData %s", matchData);
        // An invitation can only be accepted from the lobby, so calling this earlier is a
        // programming error and throws instead of sending.
        if (!socialState.hasReceivedConnectLobby()) {
            throw new SmartFoxSocialException(
                    "Cannot accept invitation before receive CONNECT_LOBBY, wait for the event onReady().");
        }

        AcceptInvitation acceptInvitation = new AcceptInvitation();
        acceptInvitation.setPlayerId(config.getLogin());
        acceptInvitation.setRoomName(matchData.getMatchRoomName());
        // The accepting player always asks for seat 1.
        acceptInvitation.setSeatPos(1);

        log("acceptInvitation: accept invitation command %s", acceptInvitation);
        // A null room sends the command without room context, since the player is not yet in the
        // match room.
        connector.sendCommand("acceptInvitation", acceptInvitation, null);
    }

    /**
     * Sends the SmartFox command 'startFriendsMatch'.
     */
    public void sendStartMatch() {
        log("sendStartMatch()");
        StartFriendsMatch startFriendsMatch = new StartFriendsMatch();
        startFriendsMatch.setPlayerId(config.getLogin());
        // The ticket is whatever the shared config holds, which processCreateFriendMatchTicket
        // sets for ticket matches.
        startFriendsMatch.setMatchTicket(config.getTicket());
        connector.sendCommand("startFriendsMatch", startFriendsMatch, socialState
                .getCurrentRoomName());
    }

    /**
     * Sends the SmartFox command 'completeWithBots'.
     */
    public void sendCompleteWithBots() {
        log("sendCompleteWithBots()");
        CompleteWithBots completeWithBots = new CompleteWithBots();
        // completeWithBots carries no fields and only targets the current room.
        connector.sendCommand("completeWithBots", completeWithBots, this.socialState.getCurrentRoomName());
    }

    /**
     * Sets up the event listeners for the SmartFox events.
     */
    private void setupEventListeners() {
        log("setupEventListeners();");
        SmartFoxEventListener eventListener = new SmartFoxEventListener() {
            @Override
            public void onEventReceived(String eventName, Event eventData) {
                log("onEventReceived: eventName %s, event %s", eventName, eventData);
                // Event names not listed here are ignored, although only these four are registered
                // below.
                switch (eventName) {
                    case "connection":
                        processConnectionEvent((Connection) eventData);
                        break;

                    case "connectionLost":
                        processConnectionLostEvent();
                        break;

                    case "login":
                        processLoginEvent();
                        break;

                    case "loginError":
                        processLoginErrorEvent();
                        break;
                    default:
                        break;
                }
            }

            /**
             * Processes the login error event. Notifies the specific listeners accordingly.
             */
            private void processLoginErrorEvent() {
                log("processLoginErrorEvent()");
                boolean hasTriedToReconnect = connector.hasTriedToReconnect();
                log("connector.hasTriedToReconnect(): " + hasTriedToReconnect);
                // The same login error is reported as RECONNECTION_FAILED when the connector has
                // already tried to reconnect, and as LOGIN_FAILED otherwise.
                ConnectionEvent event = hasTriedToReconnect ? ConnectionEvent.RECONNECTION_FAILED
                        : ConnectionEvent.LOGIN_FAILED;
                dispatchConnection(event);
            }

            /**
             * Processes the login success event. Notifies the specific listeners accordingly.
             */
            private void processLoginEvent() {
                log("processLoginEvent()");
                socialState.setLoginSuccess(true);
                // A login after a lost connection is reported as a reconnection. The flag is then
                // reset, so the next plain login reports LOGIN_SUCCESS again.
                ConnectionEvent event = connectionHasBeenLost ? ConnectionEvent.RECONNECTION_SUCCESS
                        : ConnectionEvent.LOGIN_SUCCESS;
                connectionHasBeenLost = false;
                dispatchConnection(event);
            }

            /**
             * Processes the connection lost event. Notifies the specific listeners accordingly.
             */
            private void processConnectionLostEvent() {
                // The flag is set before listeners run, so a login triggered from within a
                // listener is already classified as a reconnection.
                connectionHasBeenLost = true;
                log("processConnectionLostEvent()");
                dispatchConnection(ConnectionEvent.CONN_LOST);
            }

            /**
             * Processes the connection event. Logs in on success, otherwise handles
             * it as a login error.
             * 
             * @param data {@link Connection} wrapper of the SmartFox's event
             */
            private void processConnectionEvent(Connection data) {
                log("processConnectionEvent: data %s", data);
                if (data.isSuccess()) {
                    // Login happens only after the socket connection succeeds. A failed connection
                    // goes through the login-error path, so listeners receive
                    // onConnectionLoginFailed followed by onConnectionFailed, or
                    // onReconnectionFailed.
                    connector.login(config);
                } else {
                    log("processConnectionEvent, login success false");
                    processLoginErrorEvent();
                }
            }
        };
        log("setupEventListeners - adding event listeners for events, CONNECTION, CONNECTION_LOST, LOGIN, LOGIN_ERROR");
        eventHandler.addEventListener("connection", eventListener);
        eventHandler.addEventListener("connectionLost", eventListener);
        eventHandler.addEventListener("login", eventListener);
        eventHandler.addEventListener("loginError", eventListener);
    }


    /**
     * Notifies all the listeners about the event passed in the parameter.
     * 
     * @param event event dispatched by the framework.
     */
    private void dispatchConnection(ConnectionEvent event) {
        log("dispatchConnection: event %s", event);
        // Listeners run in registration order on the thread that delivered the event. A listener
        // that adds or removes listeners during this loop modifies an ArrayList being iterated.
        for (SFSConnectionListener connectionListener : connectionListeners) {
            if (connectionListener != null) {
                switch (event) {
                    case LOGIN_FAILED:
                        connectionListener.onConnectionLoginFailed();
                        // a failed login is also reported as a failed connection
                    case CONN_FAILED:
                        connectionListener.onConnectionFailed();
                        break;

                    case LOGIN_SUCCESS:
                        connectionListener.onConnectionLoginSuccess();
                        break;

                    case CONN_LOST:
                        connectionListener.onConnectionLost();
                        break;

                    case RECONNECTION_SUCCESS:
                        connectionListener.onReconnected();
                        break;

                    case RECONNECTION_FAILED:
                        connectionListener.onReconnectionFailed();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets up the event listeners for the SmartFox commands.
     */
    private void setupCommandListeners() {
        log("setupCommandListeners()");
        SmartFoxCommandListener commandListener = new SmartFoxCommandListener() {
            @Override
            public void onCommandReceived(String commandName, ExtensionCommand data) {
                log("onCommandReceived: commandName %s, data %s", commandName, data);
                // Each cast assumes the event handler delivers the matching ExtensionCommand
                // subclass for the name. A mismatch throws ClassCastException here.
                switch (commandName) {
                    case "showFriendsMatch":
                        processShowFriendsMatch((ShowFriendsMatch) data);
                        break;
                    case "connectLobby":
                        processConnectLobby((ConnectLobby) data);
                        break;

                    case "createFriendMatch":
                        processCreateFriendMatch((CreateFriendMatch) data);
                        break;

                    case "createFriendMatchTicket":
                        processCreateFriendMatchTicket((CreateFriendMatchTicket) data);
                        break;

                    case "matchSeatsPos":
                        processMatchSeatsPos((MatchSeatsPos) data);
                        break;

                    case "playersMessage":
                        processPlayersMessage((PlayersMessage) data);
                        break;

                    case "connectMatch":
                        processConnectMatch((ConnectMatch) data);
                        break;

                    case "configParameters":
                        processConfigParameters((ConfigParameters) data);
                        break;
                    case "player":
                        processPlayer((Player) data);
                        break;
                    case "profile":
                        processProfile((Profile) data);
                        break;
                    case "error":
                        processError((com.lormeren.smartfoxsocial.model.commands.Error) data);
                        break;
                    case "connectServer":
                        processCommandConnectServer((ConnectServer) data);
                        break;
                    case "cancelFriendsMatch":
                        processCommandCancelFriendsMatch((CancelFriendsMatch) data);
                        break;
                    case "fullTable":
                        processFullTable();
                        break;
                    case "turn":
                        processTurn();
                        break;
                    default:
                        break;
                }
            }

            private void processShowFriendsMatch(ShowFriendsMatch showFriendsMatch) {
                log("processShowFriendsMatch() showFriendsMatch: %s", showFriendsMatch);
                // Receiving showFriendsMatch is what marks a ticket user as valid.
                // handleGuestConnectLobby stops the connection if this never happened before
                // connectLobby.
                SmartFoxSocial.this.socialState.setCurrentRoomName(showFriendsMatch.getMatchRoomName());
                SmartFoxSocial.this.socialState.setValidTicketUser(true);
                SmartFoxSocial.this.notifyShowFriendsMatch();

            }

            /**
             * Processes the connect server command. Updates the server's host configuration and
             * restart the connection.
             * @param data Object with the connect server information
             */
            private void processCommandConnectServer(ConnectServer data) {
                log("processConnectServer: connectServer %s", data);
                // The shared config is modified in place and then wrapped again by setConfig. The
                // reconnect that follows goes to the new host and keeps the pending intent.
                SmartFoxConfigPriv config = SmartFoxSocial.config;
                config.setServerHost(data.getHostName());
                SmartFoxSocial.this.setConfig(config);
                connector.reconnect(SmartFoxSocial.config);
            }

            /**
             * Processes the cancel friend match command. Notifies the specific listeners accordingly.
             * @param data Object with the cancel friend match information
             */
            private void processCommandCancelFriendsMatch(CancelFriendsMatch data) {
                log("processCommandCancelFriendsMatch: cancelFriendsMatch");
                SmartFoxSocial.this.notifyCancelFriendsMatch();
            }

            /**
             * Processes the profile command. Enqueues that command.
             * @param profile Object with the profile information
             */
            private void processProfile(Profile profile) {
                log("processProfile: profile %s", profile);
                log("processProfile: enqueueing profile command in the SmartFoxWrapper...");
                // Profiles are kept only for create, accept and reconnect flows. In other modes
                // they are dropped.
                if (socialState.shouldCreateFriendMatchAfterLogin() || socialState.shouldAcceptInvitationAfterLogin() || socialState.shouldReconnectMatch()) {
                    socialState.getSmartFoxWrapper().enqueueCommand(profile);
                }
            }

            /**
             * Processes the player command. Enqueues that command.
             * @param player Object with the player information
             */
            private void processPlayer(Player player) {
                log("processPlayer: player %s", player);
                log("processPlayer: enqueueing player command in the SmartFoxWrapper...");
                // Player commands are queued in every mode, unlike profiles.
                socialState.getSmartFoxWrapper().enqueueCommand(player);
            }

            /**
             * Processes the error command. Sends an exception to the crash report system.
             * @param data Object with the error information
             */
            private void processError(com.lormeren.smartfoxsocial.model.commands.Error data) {
                log("processError: errorData %s", data);
                log("processError: sending error to Crashlytics...");
                // A null payload is still reported, under the name "UnknownError".
                String commandName = (data != null) ? data.getCommandName() : "UnknownError";
                Crashlytics.logException(new SmartFoxSocialException(commandName));
            }

            /**
             * Processes the config parameters command. Sets the generation and the ping frequency.
             * @param configParameters Object with the config parameters information
             */
            private void processConfigParameters(ConfigParameters configParameters) {
                log("processConfigParameters: configParameters %s", configParameters);
                log("processConfigParameters: setting generation %s", configParameters.getGeneration());
                // The generation is stored in the shared config, so match data built later in
                // processCreateFriendMatch, processCreateFriendMatchTicket and processConnectMatch
                // carries it.
                config.setGeneration(configParameters.getGeneration());
                // The ping interval comes from the server, which is why resume waits until
                // connectLobby before resetting the ping manager.
                connector.configurePing(configParameters.getPingFrequencyInSeconds());
            }

            /**
             * Processes the create friend match command. Notifies the specific listeners accordingly.
             * @param createFriendMatch Object with the create friend match information
             */
            private void processCreateFriendMatch(CreateFriendMatch createFriendMatch) {
                log("processCreateFriendsMatch: createFriendMatch %s", createFriendMatch);
                log("processCreateFriendsMatch: setting current room name %s", createFriendMatch.getMatchRoomName());
                socialState.setCurrentRoomName(createFriendMatch.getMatchRoomName());
                SFSFriendMatchDataPriv matchData = new SFSFriendMatchDataPriv(createFriendMatch);
                // Host, port and generation are copied from the config as they are now, so the
                // data reflects any earlier connectServer redirect.
                matchData.setGeneration(SmartFoxSocial.config.getGeneration());
                matchData.setServerHost(SmartFoxSocial.config.getServerHost());
                matchData.setServerPort(SmartFoxSocial.config.getServerPort());
                log("processCreateFriendsMatch: creating matchData %s", matchData);
                handleRoomCreated(matchData);
            }

            /**
             * Processes the create friend match ticket command. Notifies the specific listeners accordingly.
             * @param createFriendMatchTicket Object with the create friend match ticket information
             */
            private void processCreateFriendMatchTicket(CreateFriendMatchTicket createFriendMatchTicket) {
                log("processCreateFriendMatchTicket: createFriendMatchTicket %s", createFriendMatchTicket);
                log("processCreateFriendMatchTicket: setting current room name %s", createFriendMatchTicket.getMatchRoomName());
                socialState.setCurrentRoomName(createFriendMatchTicket.getMatchRoomName());

                // The ticket is stored in the shared config so that getCurrentTicket and
                // sendStartMatch can reach it later.
                SmartFoxSocial.config.setTicket(createFriendMatchTicket.getMatchTicket());
                SFSFriendMatchDataPriv matchData = new SFSFriendMatchDataPriv(createFriendMatchTicket);
                matchData.setGeneration(SmartFoxSocial.config.getGeneration());
                matchData.setServerHost(SmartFoxSocial.config.getServerHost());
                matchData.setServerPort(SmartFoxSocial.config.getServerPort());
                matchData.setMatchTicket(createFriendMatchTicket.getMatchTicket());
                log("processCreateFriendsMatch: creating matchData %s", matchData);
                handleRoomCreated(matchData);
            }

            /**
             * Processes the turn command. Notifies the specific listeners accordingly.
             */
            private void processTurn() {
                SmartFoxWrapper smartFoxWrapper = socialState.getSmartFoxWrapper();
                // The loader returns socialState's queue when it is called, not a snapshot taken
                // here, so events queued after this point are included.
                smartFoxWrapper.setEnqueuedEventsLoader(new SmartFoxWrapper.EnqueuedEventsLoader() {
                    @Override
                    public LinkedList<BaseEvent> loadEnqueuedEvents() {
                        return socialState.getEnqueuedEvents();
                    }
                });
                // For ticket matches the wrapper gets getClient, while processConnectMatch uses
                // getCleanClient.
                smartFoxWrapper.setSmartFoxClient(connector.getClient());
                smartFoxWrapper.setFriendMatch(true);
                smartFoxWrapper.setConfig(config);
                // The client is the match's now (its reconnection is the game's): this connector
                // no longer logs in again on its own when the client disconnects.
                connector.setRemainConnected(false);
                if (socialState.isTicketMatch() && !ticketMatchStartNotified) {
                    ticketMatchStartNotified = true;
                    notifyMatchStarting(smartFoxWrapper);
                }
            }

            /**
             * Processes the connect match command.
             * @param connectMatch Object with the connect match information
             */
            private void processConnectMatch(ConnectMatch connectMatch) {
                log("processConnectMatch: connectMatch %s", connectMatch);
                log("processConnectMatch: setting current room name %s", connectMatch.getMatchRoomName());
                socialState.setCurrentRoomName(connectMatch.getMatchRoomName());
                // From here on, pause and resume leave the ping manager alone.
                socialState.setMatchStarted(true);

                if (socialState.shouldCreateFriendMatchAfterLogin()) {
                    SFSFriendMatchData matchData = new SFSFriendMatchData();
                    matchData.setMatchRoomName(connectMatch.getMatchRoomName());
                    matchData.setPlayerId(connectMatch.getPlayerId());
                    // The player count is fixed at 2 for this path and does not come from the
                    // original CreateFriendMatch request.
                    matchData.setNumPlayers(2);
                    matchData.setGeneration(SmartFoxSocial.config.getGeneration());
                    matchData.setServerHost(SmartFoxSocial.config.getServerHost());
                    matchData.setServerPort(SmartFoxSocial.config.getServerPort());
                    SmartFoxSocial.this.handleRoomCreated(matchData);
                }

                // The reconnect flow has priority. A ticket match is not reported here, because
                // its start is reported by processTurn when "turn" arrives.
                if (socialState.shouldReconnectMatch()) {
                    SmartFoxWrapper smartFoxWrapper = socialState.getSmartFoxWrapper();
                    smartFoxWrapper.setConfig(config);
                    smartFoxWrapper.setSmartFoxClient(connector.getCleanClient());
                    smartFoxWrapper.setFriendMatch(connectMatch.isFriendTable());
                    notifyMatchReconnecting(smartFoxWrapper);
                } else if (!socialState.isTicketMatch()){
                    SmartFoxWrapper smartFoxWrapper = socialState.getSmartFoxWrapper();
                    smartFoxWrapper.setConfig(config);
                    smartFoxWrapper.setSmartFoxClient(connector.getCleanClient());
                    smartFoxWrapper.setFriendMatch(connectMatch.isFriendTable());
                    notifyMatchStarting(smartFoxWrapper);
                }
                // Queueing starts only after connectMatch, so only match events from this point on
                // are buffered. Nothing in this class sets the flag back to false.
                eventQueueEnabled = true;
            }

            /**
             * Notifies the specific listeners accordingly about the full table.
             */
            private void processFullTable(){
                log("processFullTable");
                SmartFoxSocial.this.handleFullTable();
            }

            /**
             * Processes the match seats location command. Notifies the specific listeners accordingly.
             * @param matchSeatsPos Object with the match seats position information
             */
            private void processMatchSeatsPos(MatchSeatsPos matchSeatsPos) {
                log("processMatchSeatsPos: matchSeatsPos %s", matchSeatsPos);
                log("processMatchSeatsPos: has received match seats to true");
                // The seat count is the size of the players list only, and bots are not included.
                socialState.setMatchSeatsCount(matchSeatsPos.getPlayersSeatPos().size());
                // The player list stored here is what processPlayersMessage uses to resolve sender
                // names.
                socialState.updatePlayersInRoom(matchSeatsPos.getPlayersSeatPos());
                SFSRoomStatus roomStatus = new SFSRoomStatus();
                roomStatus.setPlayersSeatPos(matchSeatsPos.getPlayersSeatPos());
                roomStatus.setBotsSeatPos(matchSeatsPos.getBotsSeatPos());
                roomStatus.setNumPlayers(matchSeatsPos.getNumPlayers());
                roomStatus.setStartFriendMatchTimeout(matchSeatsPos.getStartFriendMatchTimeout());
                handleRoomStatus(roomStatus);
                log("processMatchSeatsPos: should send start match %s", socialState.shouldSendStartMatch());
                // The start is sent automatically only when socialState decides it, which happens
                // after listeners have seen the room status.
                if (socialState.shouldSendStartMatch())
                    sendStartMatch();
            }

            /**
             * Notifies the specific listeners accordingly about players chat messages.
             * @param playersMessage Object with message information
             */
            private void processPlayersMessage(PlayersMessage playersMessage) {
                log("processPlayersMessage: playersMessage %s", playersMessage);
                String playerId = playersMessage.getPlayerId();
                // The name lookup depends on the latest matchSeatsPos. A sender missing from it
                // gets whatever getPlayerNameById returns for an unknown id.
                String playerName = socialState.getPlayerNameById(playerId);
                SFSPlayersMessage sfsPlayersMessage = new SFSPlayersMessage();
                sfsPlayersMessage.setPlayerId(playerId);
                sfsPlayersMessage.setPlayerName(playerName);
                sfsPlayersMessage.setMessage(playersMessage.getMessage());
                notifyPlayersMessage(sfsPlayersMessage);
            }

            /**
             * Processes the connection to the lobby command. Notifies the specific listeners accordingly.
             * @param connectLobby Object with the connection command information
             */
            private void processConnectLobby(ConnectLobby connectLobby) {
                log("processConnectLobby: connectLobby %s", connectLobby);
                log("processConnectLobby: setting current room name %s", connectLobby.getLobbyName());
                socialState.setCurrentRoomName(connectLobby.getLobbyName());
                // Only one intent is acted on per connectLobby, in this priority order. A pending
                // reconnect that lands in the lobby means the match has already ended.
                if (socialState.shouldReconnectMatch()) {
                    notifyMatchAlreadyFinished();
                } else if (socialState.shouldAcceptInvitationAfterLogin()) {
                    log("processConnectLobby: should accept invitation after login");
                    acceptInvitation(socialState.getAcceptInvitationMatchData());
                    // Listeners are told about entering the room right after the accept is sent,
                    // without waiting for a server reply.
                    notifyFriendEnterRoom(socialState.getAcceptInvitationMatchData());
                    // Each intent is cleared after it is acted on, so a later connectLobby after
                    // reconnecting does not repeat it.
                    socialState.setShouldAcceptInvitationAfterLogin(false, null);
                } else if (socialState.shouldCreateFriendMatchAfterLogin()) {
                    log("processConnectLobby: should create friend match after login");
                    createFriendsMatch(socialState.getCreateFriendMatchData());
                    socialState.setShouldCreateFriendMatchAfterLogin(false, null);
                } else if (socialState.shouldCreateFriendMatchTicketAfterLogin()) {
                    log("processConnectLobby: should create friend match ticket after login");
                    createFriendsMatchTicket(socialState.getCreateFriendMatchTicket());
                    socialState.setShouldCreateFriendMatchTicketAfterLogin(false);
                } else if(socialState.isTicketSubmit()){
                    log("processConnectLobby: lobby has been connected through ticket submit.");
                    handleGuestConnectLobby();
                } else {
                    // Reaching the lobby with no intent set is treated as an error. This includes
                    // the case after restart has cleared the state.
                    throw new SmartFoxSocialException("Nothing to do after receive CONNECT_LOBBY command.");
                }
            }

        };
        log("setupCommandListeners - adding command listeners for commands, COMMAND_CONNECT_LOBBY, COMMAND_CREATE_FRIEND_MATCH, COMMAND_MATCH_SEATS_POS, COMMAND_CONNECT_MATCH, COMMAND_CONFIG_PARAMETERS");
        eventHandler.addCommandListener("showFriendsMatch", commandListener);
        eventHandler.addCommandListener("connectLobby", commandListener);
        eventHandler.addCommandListener("createFriendMatch", commandListener);
        eventHandler.addCommandListener("createFriendMatchTicket", commandListener);
        eventHandler.addCommandListener("matchSeatsPos", commandListener);
        eventHandler.addCommandListener("playersMessage", commandListener);
        eventHandler.addCommandListener("connectMatch", commandListener);
        eventHandler.addCommandListener("configParameters", commandListener);
        eventHandler.addCommandListener("player", commandListener);
        eventHandler.addCommandListener("profile", commandListener);
        eventHandler.addCommandListener("error", commandListener);
        eventHandler.addCommandListener("connectServer", commandListener);
        eventHandler.addCommandListener("cancelFriendsMatch", commandListener);
        eventHandler.addCommandListener("fullTable", commandListener);
        eventHandler.addCommandListener("turn", commandListener);
        eventHandler.addCommandListener("drawStock", commandListener);
        eventHandler.addCommandListener("discard", commandListener);
        eventHandler.addCommandListener("meld", commandListener);
        eventHandler.addCommandListener("pickupOpenDiscardPile", commandListener);
        eventHandler.addCommandListener("pickupClosedDiscardPile", commandListener);
        eventHandler.addCommandListener("potTaken", commandListener);
        eventHandler.addCommandListener("potToStock", commandListener);
        eventHandler.addCommandListener("connectPlayer", commandListener);
        eventHandler.addCommandListener("disconnectPlayer", commandListener);

        SmartFoxEventToBeQueuedListener eventQueuedListener = new SmartFoxEventToBeQueuedListener() {
            @Override
            public void onEvent(BaseEvent event) {
                // Events arriving before connectMatch are not buffered. The enabled check runs for
                // each event, so buffering starts as soon as the flag is set.
                if (eventQueueEnabled) {
                    socialState.enqueueEvent(event);
                }
            }
        };

        eventHandler.addEventToBeQueuedListener("player", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("matchProfiles", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("matchBots", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("gameState", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("playerCards", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("turn", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("drawStock", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("discard", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("meld", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("pickupOpenDiscardPile", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("pickupClosedDiscardPile", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("potTaken", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("potToStock", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("connectPlayer", eventQueuedListener);
        eventHandler.addEventToBeQueuedListener("disconnectPlayer", eventQueuedListener);

    }

    /**
     * Notifies the full table status.
     */
    private void handleFullTable(){
        notifyFullTable();
    }

    /**
     * Clears the ticket submit flag and, if the ticket user is not valid,
     * stops the connection and reports the problem.
     */
    private void handleGuestConnectLobby(){
        // The submit flag is cleared first, so a second connectLobby in this session does not run
        // the ticket check again.
        socialState.setTicketSubmit(false);

        log("UNIQUE ---- inside isValidTicketUser() = "+socialState.isValidTicketUser());

        // A ticket user counts as valid only if showFriendsMatch arrived before connectLobby.
        if(!socialState.isValidTicketUser()){
            // Remain-connected is turned off before stop, so the connector does not reconnect
            // after this deliberate disconnect.
            this.setRemainConnected(false);
            stop();
            // The guest is told that the ticket's table is gone (the needs-reconnection dialog).
            notifyNeedsReconnection();
            sendGuestUserTicketProblemException();
        }
    }

    /**
     * Sends an user ticket exception to the crash report system.
     */
    private void sendGuestUserTicketProblemException(){
        Crashlytics.logException(new SmartFoxSocialException("Problem to process smartfox login with ticket."));
    }
    

    /**
     * Saves the FriendMatch data and notifies the specific listeners about it.
     * @param matchData Object with the match data information
     */
    private void handleRoomCreated(SFSFriendMatchData matchData) {
        // The data is saved before listeners run, so a listener that queries socialState sees the
        // new room.
        socialState.saveFriendMatchData(matchData);
        notifyFriendCreateRoom(matchData);
    }

    /**
     * Saves the room status and notifies the specific listeners about it.
     * @param roomStatus Object with the room's status information
     */
    private void handleRoomStatus(SFSRoomStatus roomStatus) {
        // The status is saved before notifying, for the same reason as in handleRoomCreated.
        socialState.saveRoomStatus(roomStatus);
        notifyRoomStatusUpdate(roomStatus);
    }

    /**
     * Notifies all the friends match listeners about the show friends match event.
     */
    private void notifyShowFriendsMatch() {
        log("notifyShowFriendsMatch");
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onShowFriendsMatch();
            }
        }
    }


    /**
     * Notifies all the friends match listeners about the needs reconnection event.
     */
    private void notifyNeedsReconnection(){
        log("notifyNeedsReconnection");
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onNeedsReconnection();
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the cancel friends match event.
     */
    private void notifyCancelFriendsMatch(){
        log("notifyCancelFriendsMatch");
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onCancelFriendsMatch();
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the create room event.
     *  @param friendMatchData {@link SFSFriendMatchData} with the match information
     */
    private void notifyFriendCreateRoom(SFSFriendMatchData friendMatchData) {
        log("notifyFriendCreateRoom: matchData %s", friendMatchData);
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onCreateRoom(friendMatchData);
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the enter room event.
     * 
     * @param friendMatchData {@link SFSFriendMatchData} with the match information
     */
    private void notifyFriendEnterRoom(SFSFriendMatchData friendMatchData) {
        log("notifyFriendEnterRoom: matchData %s", friendMatchData);
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onEnterRoom(friendMatchData);
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the room status update event.
     * 
     * @param sFSRoomStatus {@link SFSRoomStatus} with the room status information.
     */
    private void notifyRoomStatusUpdate(SFSRoomStatus sFSRoomStatus) {
        log("notifyRoomStatusUpdate: sfsRoomStatus %s", sFSRoomStatus);
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onRoomStatusUpdate(sFSRoomStatus);
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the players message received event.
     * 
     * @param sfsPlayersMessage {@link SFSPlayersMessage} with the message to the notify.
     */
    private void notifyPlayersMessage(SFSPlayersMessage sfsPlayersMessage) {
        log("notifyPlayersMessage: sfsPlayersMessage %s", sfsPlayersMessage);
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onPlayersMessageReceived(sfsPlayersMessage);
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the full table event.
     */
    private void notifyFullTable(){
        log("notifyFullTable()");
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                friendsMatchListener.onFullTable();
            }
        }
    }

    /**
     * Notifies all the friends match listeners about the match starting event.
     * 
     * @param smartFoxWrapper {@link SmartFoxWrapper} wrapping the current communication process.
     */
    private void notifyMatchStarting(SmartFoxWrapper smartFoxWrapper) {
        log("notifyMatchStarting()");
        for (SFSFriendsMatchListener friendsMatchListener : friendsMatchListeners) {
            if (friendsMatchListener != null) {
                // Every listener receives the same wrapper, the connector's ping manager and the
                // current room name, which by this point is the match room.
                friendsMatchListener.onMatchStarted(smartFoxWrapper, connector.getPingManager(), socialState.getCurrentRoomName());
            }
        }
    }

    /**
     * Notifies all the reconnect match listeners about the match reconnecting event.
     * 
     * @param smartFoxWrapper {@link SmartFoxWrapper} wrapping the current communication process.
     */
    private void notifyMatchReconnecting(SmartFoxWrapper smartFoxWrapper) {
        log("notifyMatchReconnecting()");
        for (SFSReconnectMatchListener reconnectMatchListener : reconnectMatchListeners) {
            if (reconnectMatchListener != null) {
                // Only reconnect listeners are notified here. Friends match listeners do not
                // receive onMatchStarted for a resumed match.
                reconnectMatchListener.onMatchReconnected(smartFoxWrapper, connector.getPingManager(), this.socialState.getCurrentRoomName());
            }
        }
    }

    /**
     * Notifies all the reconnect match listeners about the match already finished event.
     */
    private void notifyMatchAlreadyFinished() {
        log("notifyMatchAlreadyFinished()");
        for (SFSReconnectMatchListener reconnectMatchListener : reconnectMatchListeners) {
            if (reconnectMatchListener != null) {
                reconnectMatchListener.onMatchAlreadyFinished();
            }
        }
    }

    /**
     * Logs the message and optional parameters through the {@link Logger}.
     * 
     * @param message String with the message to be logged.
     * @param args variable list of optional parameters.
     */
    private void log(String message, Object... args) {
        // Log entries are tagged with the runtime class name, so a subclass logs under its own
        // name.
        Logger.log(getClass().getSimpleName(), message, args);
    }

    /**
     * Logs the message and optional parameters to Crashlytics through the {@link Logger}.
     * 
     * @param message String with the message to be logged.
     * @param args variable list of optional parameters.
     */
    @SuppressWarnings("unused")
    private void logToCrashlytics(String message, Object... args) {
        Logger.logToCrashlytics(getClass().getSimpleName(), message, args);
    }
}
