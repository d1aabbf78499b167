package com.lormeren.smartfoxsocial.model.events;

/**
 * The outcome of a connection attempt: success is the "success" argument of the SmartFox
 * connection event.
 */
public class Connection extends Event {

    private boolean success;

    /**
     * False until setSuccess has been called.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Unboxes the event's argument, so a missing argument throws NullPointerException.
     */
    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "Connection{success=" + success + "}";
    }
}
