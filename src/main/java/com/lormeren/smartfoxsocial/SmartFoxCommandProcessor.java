/*
 * Turns a command name and optional payload into a SmartFox ExtensionRequest. The name gets a
 * "game." prefix, the payload is serialized to JSON by Gson and stored as one UTF string under
 * "cmdData", and the request is bound to the given room.
 */
package com.lormeren.smartfoxsocial;

import com.lormeren.smartfoxsocial.logging.Logger;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;

class SmartFoxCommandProcessor {

    public static ExtensionRequest processCommand(String commandName, ExtensionCommand data, Room room) {

        log("processCommand: commandName %s, data %s, room %s", commandName, data, room);
        // Example: the ping command "ping" is sent as "game.ping".
        String completeName = "game." + commandName;
        log("processCommand: completeName %s", completeName);

        // Stays null when data is null, so commands such as the ping carry no parameter object at
        // all.
        SFSObject sfso = null;
        if (data != null) {

            Gson gson = new GsonBuilder().create();

            // Command data
            sfso = new SFSObject();
            sfso.putUtfString("cmdData", gson.toJson(data));
        }

        ExtensionRequest request = new ExtensionRequest(completeName, sfso, room);
        log("processCommand: created and returning ExtensionRequest %s", request);
        return request;
    }

    private static void log(String message, Object... args) {
        Logger.log(SmartFoxCommandProcessor.class.getSimpleName(), message, args);
    }
}
