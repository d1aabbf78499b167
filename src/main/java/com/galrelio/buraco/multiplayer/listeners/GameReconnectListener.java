package com.galrelio.buraco.multiplayer.listeners;

public interface GameReconnectListener {

    /**
     * This method is called when the server return success and you should load your game's ui.
     */
    void onReconnectMatch();

    /**
     * Called instead of onReconnectMatch when the match ended before the reconnect completed, so
     * no game UI should be loaded.
     */
    void onMatchAlreadyFinished();

    /**
     * Called when the reconnect attempt itself could not reach the server.
     */
    void onConnectionFailed();
}
