/*
 * A named tab that holds groups unique by name and sits in the middle of value lookups. addValue
 * and getValue find the group by name and hand the value or key to that group. A missing group
 * makes addValue return false and getValue return null. reset drops the groups, while clearValues
 * keeps them and zeroes their values.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsTab implements Serializable
{
	private static final long			serialVersionUID	= 1L;
	public String						name				= "";
	public ArrayList<GameStatsGroup>	groups;

	public GameStatsTab(final String n) {
		name = n;
		groups = new ArrayList<GameStatsGroup>();
	}

	public boolean addGroup(final GameStatsGroup group) {
		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			if (group.name.equals(groups.get(i).name)) {
				return false;
			}
		}

		return groups.add(group);
	}

	/**
	 * Matches by identity, because GameStatsGroup defines no equals.
	 */
	public boolean removeGroup(final GameStatsGroup group) {
		return groups.remove(group);
	}

	/**
	 * Removes the first group with this name and returns false when none matches.
	 */
	public boolean removeGroup(final String key) {
		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			if (key.equals(groups.get(i).name)) {
				return groups.remove(i) != null;
			}
		}

		return false;
	}

	public GameStatsGroup getGroup(final String key) {
		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			if (key.equals(groups.get(i).name)) {
				return groups.get(i);
			}
		}

		return null;
	}

	public int getNumGroups() {
		return groups.size();
	}

	public boolean addValue(final String group, final GameStatsValue value) {
		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			if (group.equals(groups.get(i).name)) {
				return groups.get(i).addValue(value);
			}
		}

		return false;
	}

	public GameStatsValue getValue(final String group, final String key)
	{
		GameStatsGroup foundGroup = null;

		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			// The comparison starts from the stored name, so a null group argument gives null
			// instead of an exception, as long as no stored group has a null name.
			if (groups.get(i).name.equals(group)) {
				foundGroup = groups.get(i);
				break;
			}
		}

		if (foundGroup == null) {
			return null;
		}

		return foundGroup.getValue(key);
	}

	public void reset() {
		groups.clear();
	}

	public void clearValues() {
		final int numGroups = groups.size();
		for (int i = 0; i < numGroups; i++) {
			groups.get(i).clearValues();
		}
	}

}
