/*
 * Operations of the game selection screen: apply saved details, handle their absence, announce the
 * lobby choice.
 */
package com.lormeren.v2.mvp.view;

import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

public interface IGameSelectionView {

    void onGameDetailsLoaded(GameDetails gameDetails);

    void onGameDetailsNotPresent();

    void sendGoToLobbyEvent(GameDetails gameDetails);
}
