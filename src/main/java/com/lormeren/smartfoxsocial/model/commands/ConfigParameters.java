package com.lormeren.smartfoxsocial.model.commands;

/**
 * Server to client after login: the server generation and the ping interval in seconds.
 */
public class ConfigParameters extends ExtensionCommand {

    private int pingFrequencyInSeconds;
    private int generation;

    /**
     * In seconds, so 15 means one ping every 15 seconds. It is 0 if the server omits it.
     */
    public int getPingFrequencyInSeconds() {
        return pingFrequencyInSeconds;
    }

    public int getGeneration() {
        return generation;
    }
}
