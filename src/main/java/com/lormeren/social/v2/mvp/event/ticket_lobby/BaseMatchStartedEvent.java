/*
 * Base match-started event carrying a SmartFoxWrapper, a PingManager and a room name. It has no
 * constructor arguments, so each field stays null until its setter is called. MatchStartedEvent
 * extends it without adding anything.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.smartfoxsocial.PingManager;
import com.lormeren.smartfoxsocial.SmartFoxWrapper;

public class BaseMatchStartedEvent extends BaseEvent {

    private SmartFoxWrapper smartFoxWrapper;
    /**
     * Marked transient, so serializers that honour that keyword skip it while keeping the other
     * two fields.
     */
    private transient PingManager pingManager;
    private String roomName;

    public SmartFoxWrapper getSmartFoxWrapper() {
        return this.smartFoxWrapper;
    }

    public void setSmartFoxWrapper(SmartFoxWrapper smartFoxWrapper) {
        this.smartFoxWrapper = smartFoxWrapper;
    }

    public PingManager getPingManager() {
        return this.pingManager;
    }

    public void setPingManager(PingManager pingManager) {
        this.pingManager = pingManager;
    }


    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
