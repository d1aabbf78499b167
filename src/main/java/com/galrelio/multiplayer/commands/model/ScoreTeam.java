package com.galrelio.multiplayer.commands.model;

import com.lormeren.buraco.model.Score;

import java.io.Serializable;

/**
 * One team's score in finishMatch.
 */
public class ScoreTeam implements Serializable {

	private static final long serialVersionUID = 1L;

	private int teamId;
	private Score score;

	public int getTeamId() {
		return teamId;
	}

	public Score getScore() {
		return score;
	}
}
