package com.lormeren.buraco.model;

import java.io.Serializable;

/**
 * <p>
 * Class that holds information about whose turn is and the status of the
 * player's turn during the game.
 * </p>
 */
public class Turn implements Serializable {

    private static final long serialVersionUID = 2546360320347155855L;

    /**
     * Both fields are null until set. Only the setters and the change methods below alter them.
     */
    private TurnState turnState;

    private String playerId;

    /**
     * Gets the current status of the player turn. This will be either if the
     * player can draw a card or discard it.
     * 
     * @return the turnState
     */
    public final TurnState getTurnState() {
        return turnState;
    }

    /**
     * Sets the status of the player's turn.
     * 
     * @param turnState
     *            the turnState to set
     */
    public final void setTurnState(final TurnState turnState) {
        this.turnState = turnState;
    }

    /**
     * Gets the player id whose turn it is.
     * 
     * @return {@link #playerId}.
     */
    public final String getPlayerId() {
        return playerId;
    }

    /**
     * Sets the player ID whose turn it is.
     * 
     * @param playerId
     *            the playerId to set.
     */
    public final void setPlayerId(final String playerId) {
        this.playerId = playerId;
    }

    @Override
    public final String toString() {
        return "Turn [turnState=" + turnState + ", playerId=" + playerId + "]";
    }

    /**
     * <p>
     * Verifies if the player id received is the same as the current player
     * turn id.
     * </p>
     * 
     * @param receivedPlayerId
     *            player id received to validate
     * @return true if it is the same play id as the turn, false otherwise
     */
    public final boolean isPlayerTurn(final String receivedPlayerId) {
        // playerId must be set first, since equals is called on it. A null receivedPlayerId simply
        // yields false.
        return playerId.equals(receivedPlayerId);
    }

    /**
     * <p>
     * Modifies the status of the player turn to discard. This will set the
     * variable #turnState to TurnState.DISCARD.
     * </p>
     */
    public void changeTurnStateToDiscard() {
        // Unconditional. The current state is not checked, so repeated or out-of-order calls are
        // accepted.
        this.turnState = TurnState.DISCARD;
    }

    /**
     * <p>
     * Modifies the status of the player turn to draw. This will set the
     * variable #turnState to TurnState.DRAW.
     * </p>
     */
    public void changeTurnStateToDraw() {
        // Unconditional, like changeTurnStateToDiscard. Nothing here enforces the
        // draw-then-discard order.
        this.turnState = TurnState.DRAW;
    }
}
