package com.lormeren.v2.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;

/**
 * Event generated when the button back is clicked
 */
public class ButtonBackClickEvent extends BaseEvent {
}
