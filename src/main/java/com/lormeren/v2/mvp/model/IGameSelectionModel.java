/*
 * Contract for loading and saving the game details selection.
 */
package com.lormeren.v2.mvp.model;

import com.lormeren.social.v2.mvp.model.pojo.GameDetails;

public interface IGameSelectionModel {

    void loadGameDetails();

    void saveGameDetails(GameDetails gameDetails);
}
