/*
 * Contract for persisting the selected GameDetails, where load and save report their outcome by
 * posting events rather than by returning values.
 */
package com.lormeren.v2.mvp.dataaccess;

import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

public interface IGameSelectionDataAccess {

    void loadGameDetails();

    void saveGameDetails(GameDetails gameDetails);

    void sendOnLoadGameDetailsSuccessEvent(GameDetails gameDetails);

    void sendOnLoadGameDetailsErrorEvent();

    void sendGameDetailsSavedEvent(GameDetails gameDetails, boolean isSuccess);
}
