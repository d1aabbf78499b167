package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

/**
 * Server command matchProfiles: the profiles of the players at the table.
 */
public class MatchProfilesData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ProfileData> profileDatas;

	public List<ProfileData> getProfileDatas() {
		return profileDatas;
	}
}
