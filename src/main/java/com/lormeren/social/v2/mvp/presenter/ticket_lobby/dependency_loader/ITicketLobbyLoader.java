package com.lormeren.social.v2.mvp.presenter.ticket_lobby.dependency_loader;

import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.ITicketLobbyDataAccess;
import com.lormeren.social.v2.mvp.game_server.IGameServer;
import com.lormeren.social.v2.mvp.model.ITicketLobbyModel;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ITicketLobbyViewV2;

/**
 * Interface for ITicketLobbyPresenter Dependencies loader which must create and setup
 * those provided loadXXX(...) methods will allow ITicketLobbyPresenter to create
 * an instance of itself
 */
public interface ITicketLobbyLoader {

    /**
     * Method responsible for loading ITicketLobbyViewV2 player lobby
     *
     * @return the instance of ITicketLobbyView for the starting play lobby manager
     */
    ITicketLobbyViewV2 loadView();

    /**
     * Method responsible for loading ITicketLobbyModel
     *
     * @return the instance of ITicketLobbyModel for the starting play lobby manager
     */
    ITicketLobbyModel loadTicketLobbyModel();

    /**
     * Method responsible for loading IGameServer
     *
     * @return the instance of IGameServer used by the game
     */
    IGameServer loadGameServer();

    /**
     * Method responsible for loading a ITicketLobbyDataAccess
     *
     * @return the instance of ITicketLobbyDataAccess used by the ITicketLobbyPresenter
     */
    ITicketLobbyDataAccess loadTicketLobbyDataAccess();

}
