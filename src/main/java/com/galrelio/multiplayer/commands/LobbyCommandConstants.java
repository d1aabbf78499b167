/*
 * Lobby command strings for quick play, ranked quick play, cancelling either, and creating a bot
 * match. LOBBY_START_MATCH_FAILED sends "cancelOpenToStart", so match on that value.
 */
package com.galrelio.multiplayer.commands;

public class LobbyCommandConstants {
    public static final String LOBBY_PLAY_NOW = "playNow";
    public static final String LOBBY_GAME_INFO = "gameInfo";
    public static final String LOBBY_CANCEL_PLAY_NOW = "cancelPlayNow";
    public static final String LOBBY_START_MATCH_FAILED = "cancelOpenToStart";

    public static final String LOBBY_PLAY_NOW_RANKED = "playNowRanked";
    public static final String LOBBY_CANCEL_PLAY_NOW_RANKED = "cancelPlayNowRanked";

    public static final String LOBBY_CREATE_BOT_MATCH = "createBotMatch";
}
