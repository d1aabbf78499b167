/*
 * Bus event that carries the chosen GameDetails. The presenter saves them when it receives this
 * event, and the lobby opens once the save is reported.
 */
package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

public class GoToLobbyEvent extends BaseEvent {

    private GameDetails gameDetails;

    public GoToLobbyEvent(GameDetails gameDetails) {
        this.gameDetails = gameDetails;
    }

    public GameDetails getGameDetails() {
        return gameDetails;
    }
}
