/*
 * Serializable per-player state: an id, a VIP flag, two daily match counters, and four
 * blocked-until values for chat, play, play after an abandoned game and ranked play. The counters
 * and blocked-until values start at 0 rather than null, so a fresh instance reads as zero until a
 * setter is called.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class PlayerData implements Serializable {

	private static final long serialVersionUID = 5532989705430946447L;

	private String id;

	/**
	 * This field is a primitive, so it defaults to false and is never null.
	 */
	private boolean vip;

	private Integer matchesPlayedToday = 0;

	private Integer freeMatchesToday = 0;

	private Integer blockedToChatUntil = 0;
	
	private Integer blockedToPlayUntil = 0;

	private Integer blockedToPlayGameAbandonedUntil = 0;

	private Integer blockedToPlayRankedMatchUntil = 0;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public boolean isVip() {
		return vip;
	}

	/**
	 * The Boolean argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setVip(final Boolean vip) {
		this.vip = vip;
	}

	public Integer getMatchesPlayedToday() {
		return matchesPlayedToday;
	}

	public void setMatchesPlayedToday(final Integer matchesPlayedToday) {
		this.matchesPlayedToday = matchesPlayedToday;
	}

	public Integer getFreeMatchesToday() {
		return freeMatchesToday;
	}

	public void setFreeMatchesToday(final Integer freeMatchesToday) {
		this.freeMatchesToday = freeMatchesToday;
	}

	/**
	 * The blocked-until accessors are final, so subclasses cannot override them. The setters
	 * accept null, which replaces the 0 default.
	 */
	public final Integer getBlockedToChatUntil() {
		return blockedToChatUntil;
	}

	public final void setBlockedToChatUntil(final Integer blockedToChatUntil) {
		this.blockedToChatUntil = blockedToChatUntil;
	}

	public final Integer getBlockedToPlayUntil() {
		return blockedToPlayUntil;
	}

	public final void setBlockedToPlayUntil(final Integer blockedToPlayUntil) {
		this.blockedToPlayUntil = blockedToPlayUntil;
	}

	public final Integer getBlockedToPlayGameAbandonedUntil() {
		return blockedToPlayGameAbandonedUntil;
	}

	public final void setBlockedToPlayGameAbandonedUntil(final Integer blockedToPlayGameAbandonedUntil) {
		this.blockedToPlayGameAbandonedUntil = blockedToPlayGameAbandonedUntil;
	}

	public final Integer getBlockedToPlayRankedMatchUntil() {
		return blockedToPlayRankedMatchUntil;
	}

	public final void setBlockedToPlayRankedMatchUntil(final Integer blockedToPlayRankedMatchUntil) {
		this.blockedToPlayRankedMatchUntil = blockedToPlayRankedMatchUntil;
	}

}
