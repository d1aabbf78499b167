/*
 * Holds two seat numbers from the constructor, and each can be changed later through its setter.
 */
package com.lormeren.social.v2.mvp.event.ticket_lobby;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * Position change of a player. "newSeatPosition" is the chair the player must
 * assume.
 *
 */
public class SwapPositionsEvent extends BaseEvent{

	/**
	 * Neither field is range-checked here, so any int, including a negative one, is stored as
	 * given.
	 */
	private int currentSeatPosition;
	private int newSeatPosition;

	public SwapPositionsEvent(int currentSeatPosition, int newSeatPosition) {
		this.currentSeatPosition = currentSeatPosition;
		this.newSeatPosition = newSeatPosition;
	}

	public int getCurrentSeatPosition() {
		return currentSeatPosition;
	}

	public void setCurrentSeatPosition(int currentSeatPosition) {
		this.currentSeatPosition = currentSeatPosition;
	}

	public int getNewSeatPosition() {
		return newSeatPosition;
	}

	public void setNewSeatPosition(int newSeatPosition) {
		this.newSeatPosition = newSeatPosition;
	}
}
