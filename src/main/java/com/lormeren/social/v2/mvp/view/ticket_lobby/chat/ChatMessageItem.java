/*
 * Holds one chat row's content and look: nick and message text, their colours, the balloon's
 * gravity and background resource, and a timestamp. ChatAdapter reads all of these except the
 * timestamp when binding a row.
 */
package com.lormeren.social.v2.mvp.view.ticket_lobby.chat;

import java.util.Date;

public class ChatMessageItem {
	
	//Nick
	private String nick;
	/**
	 * Passed straight to TextView.setTextColor, so it must be a resolved colour value, not a
	 * resource id.
	 */
	private int nickColor;
	
	//Baloon
	private int baloonGravity;
	/**
	 * Drawable resource id given to setBackgroundResource; 0 removes the background in that call.
	 */
	private int baloonBackground;
	
	//Message
	private String message;
	private int messageColor;
	
	//Date
	private Date dateTime;
	
	/**
	 * Empty strings keep ChatAdapter's isEmpty check on nick from throwing; zero colours are fully
	 * transparent and zero gravity equals Gravity.NO_GRAVITY.
	 */
	public ChatMessageItem() {
		this.nick 		 	= "";
		this.nickColor 	 	= 0;
		this.baloonGravity 	= 0;
		this.message 	 	= "";
		this.messageColor 	= 0;
		this.baloonBackground = 0;
		this.dateTime 		= null;
	}
	
	/**
	 * The gravity argument is stored as baloonGravity; all values are kept as given, with no null
	 * checks.
	 */
	public ChatMessageItem(String nick, int nickColor, int gravity, 
			String message, int messageColor, int baloonBackground,Date dateTime) {
		
		this.nick 		  	  = nick;
		this.nickColor 	  	  = nickColor;
		this.baloonGravity 	  = gravity;
		this.message 		  = message;
		this.messageColor 	  = messageColor;
		this.baloonBackground = baloonBackground;
		this.dateTime 		  = dateTime;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getNickColor() {
		return nickColor;
	}

	public void setNickColor(int nickColor) {
		this.nickColor = nickColor;
	}

	public int getBaloonGravity() {
		return baloonGravity;
	}

	public void setBaloonGravity(int baloonGravity) {
		this.baloonGravity = baloonGravity;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageColor() {
		return messageColor;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public int getBaloonBackground() {
		return baloonBackground;
	}

	public void setBaloonBackground(int baloonBackground) {
		this.baloonBackground = baloonBackground;
	}

	public Date getDateTime() {
		return dateTime;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
}
