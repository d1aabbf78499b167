package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * Event generated after the game details were loaded, but without success
 */
public class OnLoadGameDetailsErrorEvent extends BaseEvent {
}
