/*
 * Snapshot of a game in progress and of the rule settings it started with, turned into bytes and
 * back with standard Java serialization. Card collections are stored as strings and per-round
 * scores as int arrays. serialize writes this object through an ObjectOutputStream into memory,
 * and deserialize reads one back. Each returns null on an I/O or class failure instead of
 * throwing.
 */
package com.galrelio.buraco;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class SavedGame implements Serializable {

	/**
	 * Saved bytes carry this value; if it changes, older bytes fail to read with an
	 * InvalidClassException, an IOException, so deserialize returns null for them.
	 */
	private static final long	serialVersionUID	= 1L;
	
	//savedGame informations
	public String stock;
	public String discardPile;
	public int aiType;
	public String playersCards[];
	public String rivalMelds[];
	public String playerMelds[];
	public boolean mustBuy=false;
	/**
	 * Both pot holders start at -1 until a value is assigned.
	 */
	public int playerGotPot=-1;
	public int rivalGotPot=-1;
	public int turn;
	public int firstPlayer;
	public boolean hasRoundFinished = false;
	public boolean rivalWentOut = false;
	public boolean playerWentOut = false;
	public boolean doSaveStats = false;
	
	public int roundNum;
	public int pointsPlayerPerRound[];
	public int pointsRivalPerRound[];
	public String potTop;
	public String potBottom;

	//savedGame used preferences
	public int prefNumPlayers;
	public int prefTotalPoints;
	public int prefDirection;
	public boolean prefAllowJoker = true;
	public boolean prefAllowGroup = true;
	public boolean prefOpenDiscard = true;
	public boolean prefDiscardFirstAuto = true;
	public boolean pref2AWorth500 = true;
	public boolean prefAAWorth1000 = true;
	public boolean prefAllowAA = true;
	public int prefAceUsage = 0;
	public boolean prefAllowHalfCleanRuns = true;
	public int prefGoOutCond = 0;
	public int prefMinPointsToMeldLowScore = 0;
	public int prefMinPointsToMeldHighScore = 0;


	public byte[] serialize() {
	     ByteArrayOutputStream b = new ByteArrayOutputStream();
	     ObjectOutput o;
		try {
			o = new ObjectOutputStream(b);
			o.writeObject(this);
			// Closing flushes buffered data into b before toByteArray copies it out.
			o.close();
			return b.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Returns null for corrupt bytes, a serialVersionUID mismatch or a class that cannot be found.
	 */
	public static SavedGame deserialize(byte[] b) {
	     ObjectInputStream o;
		try {
			o = new ObjectInputStream(new ByteArrayInputStream(b));
			SavedGame gs = (SavedGame) o.readObject();
			o.close();
			return gs;
		} catch (StreamCorruptedException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

}
