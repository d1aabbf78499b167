/*
 * Receives every SmartFox client event through dispatch and routes it by type to listeners
 * registered under string names. Extension responses first go, as raw events, to the queued-event
 * listeners keyed by the "cmd" argument. The JSON string in the "cmdData" field of "params" is
 * then turned by Gson into a command object for the command listeners of that name. Other events
 * become a Connection, a Login or null for the event listeners of their type. Each registry maps a
 * name to a list that holds a given listener once, and the queued one is static, so it is shared
 * by all instances.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.logging.Logger;
import com.lormeren.smartfoxsocial.model.commands.AcceptInvitation;
import com.lormeren.smartfoxsocial.model.commands.CancelFriendsMatch;
import com.lormeren.smartfoxsocial.model.commands.ConfigParameters;
import com.lormeren.smartfoxsocial.model.commands.ConnectLobby;
import com.lormeren.smartfoxsocial.model.commands.ConnectMatch;
import com.lormeren.smartfoxsocial.model.commands.ConnectServer;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatch;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.lormeren.smartfoxsocial.model.commands.FullTable;
import com.lormeren.smartfoxsocial.model.commands.MatchSeatsPos;
import com.lormeren.smartfoxsocial.model.commands.Player;
import com.lormeren.smartfoxsocial.model.commands.PlayersMessage;
import com.lormeren.smartfoxsocial.model.commands.Profile;
import com.lormeren.smartfoxsocial.model.commands.QuitPlayer;
import com.lormeren.smartfoxsocial.model.commands.ShowFriendsMatch;
import com.lormeren.smartfoxsocial.model.events.Connection;
import com.lormeren.smartfoxsocial.model.events.Event;
import com.lormeren.smartfoxsocial.model.events.Login;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

class SmartFoxEventHandler implements IEventListener {

    /**
     * Maps an event type to its listeners. A list exists for a name only after the first
     * addEventListener for it, and until it is removed by name or by removeAllEventListeners.
     */
    private HashMap<String, ArrayList<SmartFoxEventListener>> registeredEventListeners;
    /**
     * Maps a command name, taken from the "cmd" argument, to its listeners. It is kept the same
     * way as the event registry.
     */
    private HashMap<String, ArrayList<SmartFoxCommandListener>> registeredCommandListeners;

    /**
     * Static, so it is shared by every handler. Each constructor replaces it with an empty map, so
     * registrations made through an earlier handler stop receiving events.
     */
    private static HashMap<String, ArrayList<SmartFoxEventToBeQueuedListener>> registeredEventToBeQueuedListeners;

    SmartFoxEventHandler() {
        log("SmartFoxEventHandler();");

        registeredEventListeners = new HashMap<>();
        registeredCommandListeners = new HashMap<>();

        registeredEventToBeQueuedListeners = new HashMap<>();
    }

    void addEventListener(String eventName, SmartFoxEventListener eventListener) {
        log("addEventListener: eventName %s, listener: %s", eventName, eventListener);

        // The list is created on first use for a name. The contains check keeps a listener from
        // being added twice, so it is called once per dispatch.
        ArrayList<SmartFoxEventListener> listeners = registeredEventListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            registeredEventListeners.put(eventName, listeners);
        }

        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    void removeEventListener(String eventName, SmartFoxEventListener eventListener) {
        log("removeEventListener: eventName %s, listener %s", eventName, eventListener);

        // Requires that a list exists for the name. If none was ever added, or it was dropped by
        // name or by removeAllEventListeners, get returns null and this throws
        // NullPointerException.
        registeredEventListeners.get(eventName).remove(eventListener);
    }

    void removeEventListener(String eventName) {
        log("removeEventListener: eventName %s", eventName);

        // Drops the whole list, so a later add for this name starts a new one.
        registeredEventListeners.remove(eventName);
    }

    void removeAllEventListeners() {
        log("removeAllEventListeners()");

        registeredEventListeners.clear();
    }

    void addCommandListener(String commandName, SmartFoxCommandListener commandListener) {
        log("addCommandListener: commandName %s, listener %s", commandName, commandListener);

        // Uses the same add-once rule as addEventListener, per command name.
        ArrayList<SmartFoxCommandListener> listeners = registeredCommandListeners.get(commandName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            registeredCommandListeners.put(commandName, listeners);
        }

        if (!listeners.contains(commandListener)) {
            listeners.add(commandListener);
        }
    }

    void removeCommandListener(String commandName, SmartFoxCommandListener commandListener) {
        log("removeCommandListener: commandName %s, listener %s", commandName, commandListener);

        // Throws NullPointerException when no list exists for the name, as removeEventListener
        // does.
        registeredCommandListeners.get(commandName).remove(commandListener);
    }

    void removeComandListener(String commandName) {
        log("removeCommandListener: commandName %s", commandName);

        registeredCommandListeners.remove(commandName);
    }

    void removeAllCommandListeners() {
        log("removeAllCommandListeners()");

        registeredCommandListeners.clear();
    }

    void addEventToBeQueuedListener(String eventName,
                                           SmartFoxEventToBeQueuedListener eventListener) {

        // Uses the same add-once rule, but in the static registry, keyed by the extension's "cmd"
        // value.
        ArrayList<SmartFoxEventToBeQueuedListener> listeners =
                registeredEventToBeQueuedListeners.get(eventName);
        if (listeners == null) {
            listeners = new ArrayList<>();
            registeredEventToBeQueuedListeners.put(eventName, listeners);
        }

        if (!listeners.contains(eventListener)) {
            listeners.add(eventListener);
        }
    }

    void removeAllEventToBeQueuedListeners() {
        registeredEventToBeQueuedListeners.clear();
    }

    /**
     * Incoming SmartFox event dispatcher
     * @param baseEvent dispatched event
     * @throws SFSException
     */
    @Override
    public void dispatch(BaseEvent baseEvent) throws SFSException {
        String eventName = baseEvent.getType();

        log("dispatch: baseEvent %s, eventName %s", baseEvent, eventName);

        // Only "extensionResponse" carries a command name and parameters. All other types, such as
        // "connection" and "login", take the event path.
        if (!eventName.equals("extensionResponse")) {
            processEventAndDispatch(baseEvent);
        } else {
            processExtensionAndDispatch(baseEvent);
        }
    }

    /**
     * Hands the raw, unparsed event to every queued-event listener registered for the command
     * name. It runs for each extension response, whether or not any command listener exists for
     * it.
     */
    private void handleEventToBeQueued(BaseEvent baseEvent, String cmdType) {

        ArrayList<SmartFoxEventToBeQueuedListener> queuedEventlisteners =
                registeredEventToBeQueuedListeners.get(cmdType);
        if (queuedEventlisteners != null) {
            // Walks the live list by index, re-reading size each time. A listener added for the
            // same name during onEvent is therefore reached in this same pass, unlike the copies
            // used for the other two registries.
            for (int i = 0; i < queuedEventlisteners.size(); i++) {
                if (queuedEventlisteners.get(i) != null) {
                    SmartFoxEventToBeQueuedListener queuedEventListener =
                            queuedEventlisteners.get(i);
                    queuedEventListener.onEvent(baseEvent);
                }
            }
        }
    }

    // Event Handler
    private void processEventAndDispatch(BaseEvent baseEvent) {
        log("processEventAndDispatch: event %s", baseEvent);

        String eventKey = baseEvent.getType();

        // Conversion runs before the listener lookup, so it happens even when nobody is
        // registered. Types that processEvent does not know reach listeners as a null Event.
        Event event = processEvent(baseEvent);

        log(" <<<< Event - UNIQUE: eventName %s, eventData %s", eventKey, event);

        List<SmartFoxEventListener> eventListeners = registeredEventListeners.get(eventKey);
        if (eventListeners != null) {

            logToCrashlytics("processEventAndDispatch: dispatching event " +
                    "(%s) to listeners, count %s",eventKey, eventListeners.size());


            // Iterates over a copy, so listeners added or removed for the same event during
            // onEventReceived take effect from the next dispatch.
            for (SmartFoxEventListener eventListener : new ArrayList<>(eventListeners)) {
                if (eventListener != null) {
                    eventListener.onEventReceived(eventKey, event);
                }
            }
        } else {
            logToCrashlytics("processEventAndDispatch: event " +
                    "listeners == null, event (%s) not dispatched", eventKey);
        }
    }

    // BaseEvent Event -> Event Object
    private Event processEvent(BaseEvent event) {
        log("processEvent: event %s", event);

        Event responseEvent;
        String eventType = event.getType();


        switch (eventType) {

            case "connection":

                log("processEvent: eventType CONNECTION");

                Connection connection = new Connection();
                // The "success" argument is cast to Boolean, and a value of another type throws
                // ClassCastException.
                connection.setSuccess((Boolean) event.getArguments().get("success"));

                responseEvent = connection;

                break;

            case "login":

                log("processEvent: eventType LOGIN");

                // Login is built with no arguments from the event, so its type alone tells
                // listeners a login event arrived.
                responseEvent = new Login();

                break;

            default:
                log("processEvent: event discarded, eventType %s", event.getType());
                // Unknown types are still delivered, as null, to any listeners registered under
                // their name.
                responseEvent = null;
                break;
        }

        return responseEvent;
    }

    // Command Handler
    private void processExtensionAndDispatch(BaseEvent baseEvent) {
        log("processExtensionAndDispatch: event %s", baseEvent);

        // "cmd" names the command and selects both the queued and the command listeners. "params"
        // holds the payload and is cast to SFSObject.
        String responseType = (String) baseEvent.getArguments().get("cmd");
        SFSObject commandData = (SFSObject) baseEvent.getArguments().get("params");

        // Queued-event listeners run first and receive the raw event before the payload is parsed.
        handleEventToBeQueued(baseEvent, responseType);

        // This null guard protects only the log line. processExtensionCommand reads "cmdData" from
        // commandData without a check.
        log(" <<<< Extension - UNIQUE: commandName %s, commandData %s"
        , responseType
        , commandData != null ? commandData.getUtfString("cmdData") : "null");


        List<SmartFoxCommandListener> commandListeners = registeredCommandListeners.get(responseType);
        if (commandListeners != null) {

            logToCrashlytics("processExtensionAndDispatch: dispatching " +
                    "command (%s) to listeners, count %s", responseType, commandListeners.size());

            // The payload is parsed once, only when listeners exist, and the same command object
            // goes to every listener.
            ExtensionCommand command = processExtensionCommand(responseType, commandData);


            // Iterates a copy, as processEventAndDispatch does, so changes to the list made during
            // onCommandReceived apply from the next dispatch.
            for (SmartFoxCommandListener commandListener : new ArrayList<>(commandListeners)) {
                if (commandListener != null) {
                    commandListener.onCommandReceived(responseType, command);
                }
            }
        } else {
            logToCrashlytics("processExtensionAndDispatch: command listeners == null," +
                " command (%s) not dispatched", responseType);
        }

    }

    // SFSObject Command -> Command Object
    private ExtensionCommand processExtensionCommand(String command, SFSObject commandData) {
        log("processExtensionCommand: commandName %s, commandData %s", command, commandData);

        ExtensionCommand responseCommand;

        String data;

        Gson gson = new GsonBuilder().create();
        // The payload is a JSON string in the "cmdData" field, and commandData must be non-null
        // here.
        data = commandData.getUtfString("cmdData");
        log("processExtensionCommand: cmdData %s",data);
        // Picks the target class by command name. For example, "player" with cmdData holding a
        // JSON object yields a Player whose fields Gson fills from the keys with matching names.
        // Names not listed give null, and listeners still receive that null.
        switch (command) {
            case "acceptInvitation":
                responseCommand = gson.fromJson(data, AcceptInvitation.class);
                break;

            case "cancelFriendsMatch":
                responseCommand = gson.fromJson(data, CancelFriendsMatch.class);
                break;

            case "configParameters":
                responseCommand = gson.fromJson(data, ConfigParameters.class);
                break;

            case "connectLobby":
                responseCommand = gson.fromJson(data, ConnectLobby.class);
                break;

            case "connectMatch":
                responseCommand = gson.fromJson(data, ConnectMatch.class);
                break;

            case "connectServer":
                responseCommand = gson.fromJson(data, ConnectServer.class);
                break;

            case "createFriendMatch":
                responseCommand = gson.fromJson(data, CreateFriendMatch.class);
                break;

            case "createFriendMatchTicket":
                responseCommand = gson.fromJson(data, CreateFriendMatchTicket.class);
                break;

            case "error":
                // Fully qualified so that it resolves to the command model Error rather than
                // java.lang.Error.
                responseCommand = gson.fromJson(data, com.lormeren.smartfoxsocial.model.commands.Error.class);
                break;

            case "fullTable":

                responseCommand = gson.fromJson(data, FullTable.class);
                break;

            case "matchSeatsPos":
                responseCommand = gson.fromJson(data, MatchSeatsPos.class);
                break;

            case "player":
                responseCommand = gson.fromJson(data, Player.class);
                break;

            case "playersMessage":
                responseCommand = gson.fromJson(data, PlayersMessage.class);
                break;

            case "quitPlayer":
                responseCommand = gson.fromJson(data, QuitPlayer.class);
                break;

            case "showFriendsMatch":
                responseCommand = gson.fromJson(data, ShowFriendsMatch.class);
                break;

            case "profile":
                responseCommand = gson.fromJson(data, Profile.class);
                break;

            default:
                log("processExtensionCommand: command discarded, commandName %s", command);
                responseCommand = null;
        }

        return responseCommand;
    }

    private void log(String message, Object... args) {
        // Tags each message with the simple class name.
        Logger.log(getClass().getSimpleName(), message, args);
    }

    private void logToCrashlytics(String message, Object... args) {
        // Goes through Logger.logToCrashlytics and is used here for listener counts and names that
        // were not dispatched.
        Logger.logToCrashlytics(getClass().getSimpleName(), message, args);
    }
}
