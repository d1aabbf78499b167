package com.lormeren.smartfoxsocial.model.events;

/**
 * A successful login to the zone; the event carries no data.
 */
public class Login extends Event {

    @Override
    public String toString() {
        // There is nothing to print, because the event itself means the zone login succeeded.
        return "Login{}";
    }
}
