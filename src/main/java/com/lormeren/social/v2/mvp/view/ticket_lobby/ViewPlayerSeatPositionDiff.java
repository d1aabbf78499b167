/*
 * Pairs a player card view with a destination view; arrays of these pairs are what
 * ITicketLobbyAnimation.onPositionChangedAsGuest receives. Both references can be replaced through
 * setters.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import android.view.View;

public class ViewPlayerSeatPositionDiff {
	
	private View playerCardView;
	private View destination;
	
	public ViewPlayerSeatPositionDiff(View playerCardView, View destination) {
		this.playerCardView = playerCardView;
		this.destination = destination;
	}
	
	public View getPlayerCardView() {
		return playerCardView;
	}
	
	public void setPlayerCardView(View playerCardView) {
		this.playerCardView = playerCardView;
	}
	
	public View getDestination() {
		return destination;
	}
	
	public void setDestination(View destination) {
		this.destination = destination;
	}

}
