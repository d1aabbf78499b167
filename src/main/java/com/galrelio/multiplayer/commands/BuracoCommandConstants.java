/*
 * String command names for the multiplayer game protocol, grouped by the comments into setup, game
 * actions, melds, match control, chat, profiles, bots and end of game. Each value is the command
 * string handed to ServerManager.INSTANCE.sendCommand, as ChatView does with PLAYERS_MESSAGE. Only
 * the string value goes to the server, so changing a value changes the protocol, while renaming a
 * constant does not.
 */
package com.galrelio.multiplayer.commands;

public class BuracoCommandConstants {
    //Constants
    public static final String NULL = "nullCommand";

    //Initial commands
    public static final String CONNECT_PLAYER = "connectPlayer";
    public static final String START_GAME = "startGame";

    //Buraco Game commands
    public static final String PLAYER_CARDS = "playerCards";
    public static final String POT_TO_STOCK = "potToStock";
    public static final String POT_TAKEN = "potTaken";
    public static final String DRAW_STOCK = "drawStock";
    public static final String PICKUP_CLOSED_DISCARD_PILE = "pickupClosedDiscardPile";
    public static final String PICKUP_OPEN_DISCARD_PILE = "pickupOpenDiscardPile";
    public static final String DISCARD = "discard";
    public static final String TURN = "turn";
    /**
     * The sent value is much longer than the constant name; search by the value when tracing this
     * command in server traffic.
     */
    public static final String LAST_CARD_IS_CARD_BOUGHT = "lastCardLeftIsSingleCardBoughtFromDiscardPile";

    public static final String GAME_STATE = "gameState";

    //Meld commands
    public static final String MELD = "meld";
    /**
     * The value says Meld where the name says go out; the string value is what gets matched.
     */
    public static final String NEED_CANASTA_TO_GO_OUT = "needCanastaToMeld";
    /**
     * As above, the value ends in Meld, not go out.
     */
    public static final String NEED_CLEAN_CANASTA_TO_GO_OUT = "needCleanCanastaToMeld";
    public static final String INVALID_MELD = "invalidMeld";

    public static final String VOTE_REMATCH = "voteRematch";
    public static final String QUIT_PLAYER = "quitPlayer";
    public static final String  DISCONNECT_PLAYER = "disconnectPlayer";
    /**
     * A second, separate command string from DISCONNECT_PLAYER; the two values must stay distinct.
     */
    public static final String  DISCONNECT_PLAYER_WITH_DELAY = "disconnectPlayerWithDelay";

    //Chat
    public static final String PLAYERS_MESSAGE = "playersMessage";

    /**
     * Sits under the chat group but is a separate command for match profiles.
     */
    public static final String MATCH_PROFILES = "matchProfiles";

    //Bots
    public static final String MATCH_BOTS = "matchBots";

    //End game
    public static final String FINISH_MATCH = "finishMatch";
}
