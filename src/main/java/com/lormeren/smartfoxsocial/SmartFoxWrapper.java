/*
 * Bundles the SmartFox client with a first-in first-out queue of extension commands, a
 * friend-match flag, the config and a loader for queued events. Commands go in through
 * enqueueCommand and come out oldest first through dequeueCommand.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.model.SmartFoxConfig;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;

import java.util.LinkedList;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;

public class SmartFoxWrapper {

    /**
     * transient keeps the client out of any serialization of this object.
     */
    private transient SmartFox smartFoxClient;
    private LinkedList<ExtensionCommand> enqueuedCommands;
    private boolean friendMatch;
    private SmartFoxConfig config;
    private EnqueuedEventsLoader enqueuedEventsLoader;

    SmartFoxWrapper() {
        enqueuedCommands = new LinkedList<>();
    }

    public SmartFox getSmartFoxClient() {
        return smartFoxClient;
    }

    void setSmartFoxClient(SmartFox smartFoxClient) {
        this.smartFoxClient = smartFoxClient;
    }

    public void enqueueCommand(ExtensionCommand command) {
        // Adds at the head while dequeueCommand takes from the tail, giving first-in first-out
        // order. After enqueuing A then B, dequeue returns A, then B, then null.
        enqueuedCommands.addFirst(command);
    }

    public ExtensionCommand dequeueCommand() {
        if (enqueuedCommands.size() > 0) {
            return enqueuedCommands.removeLast();
        } else {
            return null;
        }
    }

    public boolean isFriendMatch() {
        return friendMatch;
    }

    public void setFriendMatch(boolean friendMatch) {
        this.friendMatch = friendMatch;
    }

    public void setConfig(SmartFoxConfig config) {
        this.config = config;
    }

    public SmartFoxConfig getConfig() {
        return config;
    }

    public void setEnqueuedEventsLoader(EnqueuedEventsLoader eventsLoader) {
        enqueuedEventsLoader = eventsLoader;
    }

    public EnqueuedEventsLoader getEnqueuedEventsLoader() {
        return enqueuedEventsLoader;
    }

    /**
     * Lets the owner supply the queued events on demand, while the wrapper only stores the loader.
     */
    public interface EnqueuedEventsLoader {
        LinkedList<BaseEvent> loadEnqueuedEvents();
    }

}
