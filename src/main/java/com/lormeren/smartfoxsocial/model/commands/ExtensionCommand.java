package com.lormeren.smartfoxsocial.model.commands;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the extension commands. A command travels as its Gson JSON in the "cmdData" string of
 * the SmartFox parameters, in both directions, so the field names are the protocol's.
 */
public abstract class ExtensionCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The command's JSON, as it is sent and received.
     */
    @Override
    public String toString() {
        // By default Gson leaves out null fields, but unset primitives are still sent as 0 or
        // false.
        return new Gson().toJson(this);
    }
}
