/*
 * Holds the whole statistics tree: named tabs plus one separate default tab, each tab holding
 * named groups of named values. Calls without a tab argument act on defaultTab, which is not
 * stored in tabs. Calls with a tab argument search tabs by name and return false or null when no
 * tab matches. Tabs, groups and values are each kept unique by name within their parent, because
 * every create or add refuses a duplicate. The tree is turned into bytes and back through Java
 * serialization, so every class in it must stay Serializable.
 */
package com.lormeren.gamestats.model;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class GameStatsData implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public ArrayList<GameStatsTab>	tabs;
	/**
	 * Anonymous tab used by the tab-less overloads; its name is the empty string and no name
	 * search reaches it.
	 */
	public GameStatsTab				defaultTab;

	public GameStatsData()
	{
		tabs = new ArrayList<GameStatsTab>();
		defaultTab = new GameStatsTab("");
	}

	/**
	 * Empties each tab's groups before dropping the list, then replaces the default tab, so no tab
	 * or group remains afterwards; clearData, by contrast, keeps the structure.
	 */
	public void reset()
	{
		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			tabs.get(i).reset();
		}

		tabs.clear();
		defaultTab = new GameStatsTab("");
	}

	/**
	 * Keeps every tab, group and value but sets each value back to 0 with the text "0".
	 */
	public void clearData()
	{
		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			tabs.get(i).clearValues();
		}

		defaultTab.clearValues();
	}

	/**
	 * Returns false when a tab with the same name exists; otherwise appends the new tab and
	 * returns true.
	 */
	public boolean createTab(final String tab)
	{
		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				return false;
			}
		}

		return tabs.add(new GameStatsTab(tab));
	}

	public boolean removeTab(final String tab)
	{
		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				// Removes only the first tab with this name.
				return tabs.remove(i) != null;
			}
		}

		return false;
	}

	public boolean createGroup(final String group)
	{
		final GameStatsTab tab = defaultTab;
		return tab.addGroup(new GameStatsGroup(group));
	}

	public boolean createGroup(final String group, final String tab)
	{
		GameStatsTab foundTab = null;

		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				foundTab = tabs.get(i);
				break;
			}
		}

		if (foundTab == null) {
			return false;
		}

		return foundTab.addGroup(new GameStatsGroup(group));
	}

	public boolean removeGroup(final String group)
	{
		final GameStatsTab tab = defaultTab;
		return tab.removeGroup(group);
	}

	public boolean removeGroup(final String group, final String tab)
	{
		GameStatsTab foundTab = null;

		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				foundTab = tabs.get(i);
				break;
			}
		}

		if (foundTab == null) {
			return false;
		}

		return foundTab.removeGroup(group);
	}

	public boolean addValue(final String group, final String value, final float data)
	{
		return defaultTab.addValue(group, new GameStatsValue(value, data));
	}

	public boolean addValue(final String group, final String value, final String data)
	{
		return defaultTab.addValue(group, new GameStatsValue(value, data));
	}

	public GameStatsValue getValue(final String group, final String key)
	{
		return defaultTab.getValue(group, key);
	}

	/**
	 * Returns false when no tab has this name, when that tab has no such group, or when the group
	 * already holds a value with this name.
	 */
	public boolean addValue(final String group, final String value, final float data, final String tab)
	{
		GameStatsTab foundTab = null;

		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				foundTab = tabs.get(i);
				break;
			}
		}

		if (foundTab == null) {
			return false;
		}

		return foundTab.addValue(group, new GameStatsValue(value, data));
	}

	public boolean addValue(final String group, final String value, final String data, final String tab)
	{
		GameStatsTab foundTab = null;

		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				foundTab = tabs.get(i);
				break;
			}
		}

		if (foundTab == null) {
			return false;
		}

		return foundTab.addValue(group, new GameStatsValue(value, data));
	}

	public GameStatsValue getValue(final String group, final String key, final String tab)
	{
		GameStatsTab foundTab = null;

		final int numTabs = tabs.size();
		for (int i = 0; i < numTabs; i++) {
			if (tab.equals(tabs.get(i).name)) {
				foundTab = tabs.get(i);
				break;
			}
		}

		if (foundTab == null) {
			return null;
		}

		return foundTab.getValue(group, key);
	}

	/**
	 * Closes the stream before toByteArray so its buffered bytes reach bos; returns null, after
	 * logging, when writing fails.
	 */
	public byte[] serialize()
	{
		try {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutput out = null;
			out = new ObjectOutputStream(bos);
			out.writeObject(this);
			out.close();

			return bos.toByteArray();
		} catch (final IOException ex) {
			Log.e("serializeObject", "error", ex);
			return null;
		}
	}

	/**
	 * Inverse of serialize; returns null, after logging, when the bytes cannot be read or name an
	 * unknown class.
	 */
	public static GameStatsData deserialize(final byte[] data)
	{
		try {
			final ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInput in = null;
			in = new ObjectInputStream(bis);
			final GameStatsData obj = (GameStatsData) in.readObject();
			in.close();

			return obj;
		} catch (final ClassNotFoundException ex) {
			Log.e("deserializeObject", "class not found error", ex);
			return null;
		} catch (final IOException ex) {
			Log.e("deserializeObject", "io error", ex);
			return null;
		}
	}
}
