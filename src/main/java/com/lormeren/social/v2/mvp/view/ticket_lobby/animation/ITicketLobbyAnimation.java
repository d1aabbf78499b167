/*
 * Declares the animation callbacks a ticket lobby screen triggers as a room is created, waits,
 * becomes ready, starts a match, returns from sharing and reorders seats. Every method except
 * onShowChat and onHideChat takes an IAnimationListener to report when its animation ends. Owner
 * and guest cases are separate methods, while boolean flags such as is2Players pick a variant
 * within one call.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.animation;

import com.lormeren.animations.IAnimationListener;
import com.lormeren.social.v2.mvp.view.ticket_lobby.ViewPlayerSeatPositionDiff;

public interface ITicketLobbyAnimation {

	public void onCreatingRoom(IAnimationListener listener);
	
	public void onRoomCreated(
			boolean isOwner, 
			boolean is2Players,
			IAnimationListener listener);
	
	public void onRoomNotReadyAsOwner(
			boolean is2Players,
			IAnimationListener listener);
	
	public void onRoomNotReadyAsGuest(
			boolean isAlone,
			IAnimationListener listener);
	
	public void onRoomReadyAsOwner(
			boolean is2Players,
			IAnimationListener listener);
	
	public void onRoomReadyAsGuest(
			IAnimationListener listener);
	
	public void onDetailsReturned(IAnimationListener listener);
	
	public void onStartMatchAsOwner(IAnimationListener listener);
	
	public void onStartMatchAsGuest(IAnimationListener listener);
	
	public void onStartMatchAsOwner2Players(IAnimationListener listener);
	
	public void onStartMatchAsGuest2Players(IAnimationListener listener);	
	
	public void onEnterRoom(boolean is2Players, IAnimationListener listener);
	
	public void onBackFromShare(
			boolean isGZeusUser,
			boolean is2Players,
			IAnimationListener listener);
	
	/**
	 * The owner variant identifies a move by player number and seat index, while the guest variant
	 * receives ready-made pairs of card view and destination view.
	 */
	public void onPositionChangedAsOwner(int playerNumber,
			int seatPosition,
			IAnimationListener listener);
	
	public void onPositionChangedAsGuest(ViewPlayerSeatPositionDiff[] diffs,
			IAnimationListener listener);
	
	public void onShowChat();
	
	public void onHideChat();
	
}
