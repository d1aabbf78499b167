/*
 * Serializable result record for a match: a draw flag, a winning team id, a player id and a list
 * of team scores. Each is set and read on its own, with no check that ties drawMatch to
 * winningTeamId.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

public class FinishMatchData implements Serializable {

	private static final long serialVersionUID = 5087112500399592195L;

	private Boolean drawMatch;
	private Integer winningTeamId;
	private String playerId;
	
	private List<ScoreTeam> scoreTeams;
	
	public Boolean getDrawMatch() {
		return drawMatch;
	}

	public void setDrawMatch(Boolean drawMatch) {
		this.drawMatch = drawMatch;
	}
	
	public Integer getWinningTeamId() {
		return winningTeamId;
	}

	public void setWinningTeamId(Integer winningTeamId) {
		this.winningTeamId = winningTeamId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public List<ScoreTeam> getScoreTeams() {
		return scoreTeams;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getScoreTeams.
	 */
	public void setScoreTeams(final List<ScoreTeam> scoreTeams) {
		this.scoreTeams = scoreTeams;
	}
}
