package com.lormeren.mvp.bus;

/**
 * Base type for events posted on a bus.
 */
public class BaseEvent {

}
