/*
 * Data holder for one chat bubble. It stores the nick and message text, their colours as packed
 * ARGB ints, a Gravity value that places the bubble, a drawable resource id for the bubble
 * background, and a Date. ChatView fills an instance through the setters and adds it to a
 * ChatAdapter, which reads it back through the getters when it binds a row.
 */
package com.galrelio.multiplayer.chat;

import java.util.Date;

public class ChatMessageItem {
    private String nick;
    private int nickColor;
    /**
     * A Gravity flag value; ChatAdapter applies it to the row's outer layout, so it sets which
     * side the bubble sits on.
     */
    private int baloonGravity;
    private String message;
    private int messageColor;
    /**
     * Drawable resource id passed to setBackgroundResource; 0 means no background.
     */
    private int baloonBackground;


    private Date dateTime;

    /**
     * Defaults to empty strings, zero ints and a null date. An ARGB colour of 0x00000000 has zero
     * alpha and draws transparent, so callers set every colour they need shown.
     */
    public ChatMessageItem() {
        // The empty string matters: ChatAdapter calls isEmpty on the nick to hide the nick view,
        // and own messages rely on this default because they never set a nick.
        nick = "";
        nickColor = 0x00000000;
        baloonGravity = 0x0000;
        message = "";
        messageColor = 0x00000000;
        baloonBackground = 0x00000000;
        dateTime = null;
    }

    /**
     * Stores every argument as given with no defaults applied. ChatAdapter calls isEmpty on the
     * nick, so pass a non-null one.
     */
    public ChatMessageItem(String nick, int nickColor, int baloonGravity, String message,
                           int messageColor, int baloonBackground, Date dateTime) {
        super();
        this.nick = nick;
        this.nickColor = nickColor;
        this.baloonGravity = baloonGravity;
        this.message = message;
        this.messageColor = messageColor;
        this.baloonBackground = baloonBackground;
        this.dateTime = dateTime;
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
