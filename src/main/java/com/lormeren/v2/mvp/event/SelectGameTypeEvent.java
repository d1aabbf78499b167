package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * Event generated after click that select the game type
 */
public class SelectGameTypeEvent extends BaseEvent {

    /**
     * Passed through unchanged from the click; no value is checked here.
     */
    private String gameType;

    public SelectGameTypeEvent(String gameType) {
        this.gameType = gameType;
    }

    public String getGameType() {
        return gameType;
    }
}
