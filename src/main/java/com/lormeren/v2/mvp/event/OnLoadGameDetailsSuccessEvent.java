/*
 * Bus event that carries the GameDetails parsed from preferences. The presenter hands them
 * unchanged to the view's onGameDetailsLoaded.
 */
package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

/**
 * Event generated after the game details were successfully loaded
 */
public class OnLoadGameDetailsSuccessEvent extends BaseEvent {

    private GameDetails gameDetails;

    public OnLoadGameDetailsSuccessEvent(GameDetails gameDetails) {
        this.gameDetails = gameDetails;
    }

    public GameDetails getGameDetails() {
        return gameDetails;
    }
}
