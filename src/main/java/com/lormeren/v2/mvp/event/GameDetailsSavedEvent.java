/*
 * Bus event that carries the saved GameDetails and a success flag. The game selection presenter
 * opens the lobby when the flag is true and throws an exception otherwise.
 */
package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

/**
 * Event generated after the game details was saved
 */
public class GameDetailsSavedEvent extends BaseEvent {

    private GameDetails gameDetails;
    private boolean isSuccess;

    public GameDetailsSavedEvent(GameDetails gameDetails, boolean isSuccess) {
        this.gameDetails = gameDetails;
        this.isSuccess = isSuccess;
    }

    public GameDetails getGameDetails() {
        return gameDetails;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
