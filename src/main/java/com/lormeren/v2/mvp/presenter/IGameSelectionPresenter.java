/*
 * Declares the lifecycle and bus handlers of the game selection presenter: back navigation, the
 * two load outcomes, the request to go to the lobby, and the save result. GameSelectionPresenter
 * annotates every one of them with @Subscribe.
 */
package com.lormeren.v2.mvp.presenter;

import com.lormeren.mvp.BasePresenter;
import com.lormeren.v2.mvp.event.ButtonBackClickEvent;
import com.lormeren.v2.mvp.event.GameDetailsSavedEvent;
import com.lormeren.v2.mvp.event.GoToLobbyEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsErrorEvent;
import com.lormeren.v2.mvp.event.OnLoadGameDetailsSuccessEvent;

import org.greenrobot.eventbus.Subscribe;

public interface IGameSelectionPresenter extends BasePresenter {

    @Subscribe
    void onButtonBackClickEvent(ButtonBackClickEvent event);

    void onLoadGameDetailsSuccessEvent(OnLoadGameDetailsSuccessEvent event);

    @Subscribe
    void onLoadGameDetailsErrorEvent(OnLoadGameDetailsErrorEvent event);

    void onGoToLobbyEvent(GoToLobbyEvent event);

    void onGameDetailsSavedEvent(GameDetailsSavedEvent event);
}
