package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * Event generated after click that select the number of players
 */
public class SelectNumberOfPlayersEvent extends BaseEvent {

    /**
     * Stored as given; this event does not check the range of the player count.
     */
    private int numberOfPlayers;

    public SelectNumberOfPlayersEvent(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }
}
