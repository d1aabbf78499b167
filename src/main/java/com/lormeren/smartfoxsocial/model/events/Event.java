package com.lormeren.smartfoxsocial.model.events;

/**
 * A client event of the SmartFox connection (connection, login), as handed to the event listeners.
 */
public class Event {

}
