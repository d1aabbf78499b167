/*
 * A named, ordered list of values inside a tab, kept unique by name: addValue refuses a name
 * already present, and getValue returns the first value whose name matches, or null.
 */
package com.lormeren.gamestats.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsGroup implements Serializable
{
	private static final long			serialVersionUID	= 1L;
	public String						name		= "";
	public ArrayList<GameStatsValue>	values;

	public GameStatsGroup(final String n) {
		name = n;
		values = new ArrayList<GameStatsValue>();
	}

	/**
	 * Returns false and leaves the list unchanged when a value with the same name is present.
	 */
	public boolean addValue(final GameStatsValue value) {
		final int numValues = values.size();
		for (int i = 0; i < numValues; i++) {
			if (value.name.equals(values.get(i).name)) {
				return false;
			}
		}

		return values.add(value);
	}

	/**
	 * GameStatsValue defines no equals, so this removes only the very same object, not another one
	 * with an equal name.
	 */
	public boolean removeValue(final GameStatsValue value) {
		return values.remove(value);
	}

	public GameStatsValue getValue(final String key) {
		final int numValues = values.size();
		for (int i = 0; i < numValues; i++) {
			if (key.equals(values.get(i).name)) {
				return values.get(i);
			}
		}

		return null;
	}

	public int getNumValues() {
		return values.size();
	}

	/**
	 * Removes all values, whereas clearValues keeps them and zeroes each one.
	 */
	public void reset() {
		values.clear();
	}

	public void clearValues() {
		final int numVals = values.size();
		for (int i = 0; i < numVals; i++) {
			values.get(i).clear();
		}
	}

}
