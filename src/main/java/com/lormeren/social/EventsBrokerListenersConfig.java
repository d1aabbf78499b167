package com.lormeren.social;

/**
 * The broker listeners a screen asks for besides the invitation ones; none so far.
 */
public class EventsBrokerListenersConfig {

    /**
     * Holds nothing: init(String) passes a fresh instance.
     */
    public EventsBrokerListenersConfig() {
    }
}
