/*
 * Keeps the lobby table as drawn on screen: an array with one view slot per expected player, with
 * the local player placed in slot 0 when it is loaded. An owner starts alone and gains joiners in
 * the first free slots, while a guest builds the whole array from the seat list around its own
 * seat. The join, leave and owner seat-change handlers read that array, so one of the two load
 * methods must run first. Each handler diffs the old and new seat lists, updates the array and
 * reports which slots changed.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby;

import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPos;
import com.lormeren.social.v2.mvp.model.pojo.PlayerSeatPositionDiff;

import java.util.ArrayList;
import java.util.List;

public class PlayerSeatViewHandler {

	// Player current list of ViewPlayerSeatPos
	private ViewPlayerSeatPos[] featuredList;
	private String currentPlayerDisplayName;

	public PlayerSeatViewHandler() {}
	public PlayerSeatViewHandler(String currentPlayerDisplayName) {
		this.currentPlayerDisplayName = currentPlayerDisplayName;
	}

	/**
	 * Sizes the array to totalExpectedPlayers and fills only slot 0 with the owner, whose screen
	 * name is overwritten on the passed object; the other slots stay null until onPlayerEnter
	 * fills them.
	 */
	public void loadFeaturedListAsOwner(PlayerSeatPos currentPlayer, int totalExpectedPlayers) {
		currentPlayer.setScreenName(currentPlayerDisplayName);
		featuredList = new ViewPlayerSeatPos[totalExpectedPlayers];
		featuredList[0] = new ViewPlayerSeatPos(currentPlayer, 0);
	}

	public ViewPlayerSeatPos[] loadFeaturedListAsGuest(List<PlayerSeatPos> seatPositions, String platformPlayerId, int totalExpectedPlayers) {
		return featuredList = convertToFeaturedList(seatPositions, platformPlayerId, totalExpectedPlayers);
	}

	/**
	 * Puts each joiner into the lowest empty slots in order and returns only the new entries. With
	 * slots [me, null, B, null] and A, C joining, A goes to slot 1 and C to slot 3, and [A, C] is
	 * returned. Joiners beyond the free slots are left out.
	 */
	public ViewPlayerSeatPos[] onPlayerEnter(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions) {
		List<PlayerSeatPos> listAdded = getDiff(oldSeatPositions, newSeatPositions);
		int diffSize = listAdded.size();
		int listAdded_index = 0;
		List<ViewPlayerSeatPos> viewSeatPosListAdded = new ArrayList<>();
		for(int i = 0; i < featuredList.length; i++) {
			if(featuredList[i] == null) {
				PlayerSeatPos player = listAdded.get(listAdded_index++);
				ViewPlayerSeatPos viewSeatPos = new ViewPlayerSeatPos(player, i);
				viewSeatPosListAdded.add(viewSeatPos);
				featuredList[i] = viewSeatPos;
				if(diffSize == listAdded_index) {
					break;
				}
			}
		}

		return viewSeatPosListAdded.toArray(new ViewPlayerSeatPos[viewSeatPosListAdded.size()]);
	}

	/**
	 * Handles one departure: takes the first player found only in the old list, clears the slot
	 * whose entry has that seat number, and returns that entry's view slot, or -1 when no slot
	 * matches.
	 */
	public int onPlayerLeft(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions) {
		List<PlayerSeatPos> listRemoved = getDiff(oldSeatPositions, newSeatPositions);
		PlayerSeatPos playerRemoved = listRemoved.get(0); // there is only one player to compare...
		int playRemovedSeatPos = playerRemoved.getSeatPos();
		ViewPlayerSeatPos currentViewSeatPlayer;
		for(int i = 0; i < featuredList.length; i++) {
			if((currentViewSeatPlayer = featuredList[i]) != null && currentViewSeatPlayer.getSeatPos() == playRemovedSeatPos) {
				int viewSeat = currentViewSeatPlayer.getViewSeatPos();
				featuredList[i] = null;
				return viewSeat;
			}
		}
		return -1;
	}

	/**
	 * Stops at the first index below totalExpectedPlayers where the two lists differ in seat
	 * number, so both lists need at least that many entries. Those two seat numbers are recorded
	 * and then used directly as array indexes for the swap; if nothing differs, the diff comes
	 * back with no setter called.
	 */
	public PlayerSeatPositionDiff onPositionChangedAsOwner(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions, int totalExpectedPlayers) {
		PlayerSeatPositionDiff playerOldNewPosition = new PlayerSeatPositionDiff();
		PlayerSeatPos oldPlayer;
		PlayerSeatPos newPlayer;

		for(int i = 0; i < totalExpectedPlayers; i++) {
			oldPlayer = oldSeatPositions.get(i);
			newPlayer = newSeatPositions.get(i);

			if(oldPlayer.getSeatPos() != newPlayer.getSeatPos()) {
				playerOldNewPosition.setPlayerOldPosition(oldPlayer.getSeatPos());
				playerOldNewPosition.setPlayerNewPosition(newPlayer.getSeatPos());
				swapViewPlayerSeatPosition(oldPlayer.getSeatPos(), newPlayer.getSeatPos());
				break;
			}
		}
		return playerOldNewPosition;
	}

	/**
	 * Lays out both the old and the new seat list from the guest's own point of view, keeps the
	 * new layout, and reports the slots each player moved between.
	 */
	public List<PlayerSeatPositionDiff> onPositionChangedAsGuest(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions, int totalExpectedPlayers, String platformPlayerId) {
		ViewPlayerSeatPos[] oldViewPlayerSeatPosList = convertToFeaturedList(oldSeatPositions, platformPlayerId, totalExpectedPlayers);
		featuredList = convertToFeaturedList(newSeatPositions, platformPlayerId, totalExpectedPlayers);
		return getSwapDiff(oldViewPlayerSeatPosList, featuredList, totalExpectedPlayers);
	}

	private ViewPlayerSeatPos[] convertToFeaturedList(List<PlayerSeatPos> seatPositions, String platformPlayerId, int totalExpectedPlayers) {
		ViewPlayerSeatPos[] viewPlayerSeatPositions = new ViewPlayerSeatPos[totalExpectedPlayers];
		List<PlayerSeatPos> otherFourSeats = new ArrayList<>();
		boolean isPlayerOnOppositeSide = false;
		int realSeatPos = -1;
		for (int i = 0; i < seatPositions.size(); i++) {
			PlayerSeatPos player = seatPositions.get(i);
			// platformPlayerId must be non-null; if no entry matches, slot 0 stays null and
			// realSeatPos stays -1.
			if (platformPlayerId.equals(player.getPlatformUserId())) {
				player.setScreenName(currentPlayerDisplayName);
				realSeatPos = player.getSeatPos();
				isPlayerOnOppositeSide = realSeatPos % 2 == 0; // ally
				viewPlayerSeatPositions[0] = new ViewPlayerSeatPos(player, 0);
			} else {
				otherFourSeats.add(player);
			}
		}

		int totalExpectedPlayersIndex = totalExpectedPlayers - 1;

		// Teammates take the middle view slot; rivals fill the side slots,
		// walking forward or backward depending on whether the player holds the last seat
		boolean realSeatPosIsNinth = realSeatPos == totalExpectedPlayersIndex;
		// Even and odd seats form the two teams; a teammate goes to the opposite slot,
		// totalExpectedPlayers / 2. With four players and the local player in seat 1, rivals fill
		// slot 3 and then slot 1, so the others in seats 0, 2, 3 give [me, seat 2, seat 3, seat
		// 0]. From the last seat, 3, rivals fill slot 1 and then slot 3 instead.
		int secondRegister = realSeatPosIsNinth ? 1 : totalExpectedPlayersIndex;
		int comparator = realSeatPosIsNinth ? totalExpectedPlayers / 2 : -(totalExpectedPlayers / 2);
		PlayerSeatPos currentPlayer;
		boolean isSameTeam;
		for (int i = 0; i < otherFourSeats.size(); i++) {
			currentPlayer = otherFourSeats.get(i);
			isSameTeam = currentPlayer.getSeatPos() % 2 == 0;
			int index;
			if (isSameTeam == isPlayerOnOppositeSide) {
				index = totalExpectedPlayers / 2;
			} else {
				index = secondRegister;
				secondRegister += comparator;
			}
			viewPlayerSeatPositions[index] = new ViewPlayerSeatPos(currentPlayer, index);
		}
		return viewPlayerSeatPositions;
	}

	/**
	 * Returns the entries of the longer list that are missing from the shorter one, matched by
	 * PlayerSeatPos equality through removeAll; with equal sizes it returns old minus new.
	 */
	private List<PlayerSeatPos> getDiff(List<PlayerSeatPos> oldSeatPositions, List<PlayerSeatPos> newSeatPositions) {
		List<PlayerSeatPos> diff;
		if (oldSeatPositions.size() < newSeatPositions.size()) {
			diff = new ArrayList<>(newSeatPositions);
			diff.removeAll(oldSeatPositions);
		} else {
			diff = new ArrayList<>(oldSeatPositions);
			diff.removeAll(newSeatPositions);
		}
		return diff;
	}

	/**
	 * Each slot in both arrays must be filled, since its platform user id is read. For every old
	 * slot it finds where that user sits in the new array and records a diff only when the slot
	 * differs: old [me, A, B, C] against new [me, C, B, A] gives (1, 3) and (3, 1).
	 */
	private List<PlayerSeatPositionDiff> getSwapDiff(ViewPlayerSeatPos[] oldViewSeatPositions, ViewPlayerSeatPos[] newViewSeatPositions, int totalExpectedPlayers) {
		List<PlayerSeatPositionDiff> diff = new ArrayList<>();
		String oldId, newId;
		PlayerSeatPositionDiff diffPoint;
		for (int i = 0; i < totalExpectedPlayers; i++) {
			oldId = oldViewSeatPositions[i].getPlatformUserId();
			inner:for (int j = 0; j < totalExpectedPlayers; j++) {
				newId = newViewSeatPositions[j].getPlatformUserId();
				if (oldId.equals(newId) && i != j) {
					diffPoint = new PlayerSeatPositionDiff(i, j);
					diff.add(diffPoint);
					break inner;
				}
			}
		}
		return diff;
	}

	/**
	 * Both slots must be occupied. Each entry moves into the other's slot and has both its view
	 * seat and its seat number rewritten to that index.
	 */
	private void swapViewPlayerSeatPosition(int oldPosition, int newPosition) {
		ViewPlayerSeatPos oldPos = featuredList[oldPosition];
		ViewPlayerSeatPos newPos = featuredList[newPosition];
		oldPos.setViewSeatPos(newPosition);
		oldPos.setSeatPos(newPosition);
		newPos.setViewSeatPos(oldPosition);
		newPos.setSeatPos(oldPosition);
		featuredList[oldPosition] = newPos;
		featuredList[newPosition] = oldPos;
	}
}
