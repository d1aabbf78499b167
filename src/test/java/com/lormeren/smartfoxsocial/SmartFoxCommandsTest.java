/*
 * Checks SmartFox extension traffic in both directions. SmartFoxCommandProcessor wraps a command
 * object into a request: its cmd gets a "game." prefix, it names the target room, and it carries
 * the command's JSON as the cmdData string param. SmartFoxEventHandler does the reverse for an
 * extensionResponse event, parsing the cmdData back into an ExtensionCommand for the listener
 * registered under that cmd, whose toString JSON Gson reads as PlayerData.
 */
package com.lormeren.smartfoxsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrelio.multiplayer.commands.model.PlayerData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeren.smartfoxsocial.model.commands.CreateFriendMatchTicket;
import com.lormeren.smartfoxsocial.model.commands.ExtensionCommand;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.Room;

@RunWith(RobolectricTestRunner.class)
public class SmartFoxCommandsTest {

    @Test
    public void aCommandGoesToTheGameExtensionWithItsJsonAsCmdData() {
        CreateFriendMatchTicket command = new CreateFriendMatchTicket();
        command.setNumPlayers(4);
        command.setPlayerId("42");

        // The request is built from the action name, the command and the room, and toJson shows
        // the fields the way the server receives them.
        JsonObject request = SmartFoxCommandProcessor.processCommand("createFriendMatchTicket", command,
                new Room("Lobby")).toJson();

        assertEquals("game.createFriendMatchTicket", request.get("cmd").getAsString());
        assertEquals("Lobby", request.get("room").getAsString());
        // cmdData is a JSON string inside params rather than a nested object, so it is parsed a
        // second time before its fields are read.
        JsonObject cmdData = JsonParser.parseString(
                request.getAsJsonObject("params").get("cmdData").getAsString()).getAsJsonObject();
        assertEquals(4, cmdData.get("numPlayers").getAsInt());
        assertEquals("42", cmdData.get("playerId").getAsString());

        // With no command and no room, the request carries no params object at all.
        assertFalse(SmartFoxCommandProcessor.processCommand("ping", null, null).toJson().has("params"));
    }

    @Test
    public void aPlayerCommandReadsBackAsThePublicFlowsPlayerData() throws Exception {
        SmartFoxEventHandler handler = new SmartFoxEventHandler();
        final AtomicReference<ExtensionCommand> received = new AtomicReference<>();
        handler.addCommandListener("player", new SmartFoxCommandListener() {
            @Override
            public void onCommandReceived(String action, ExtensionCommand data) {
                received.set(data);
            }
        });

        SFSObject params = new SFSObject();
        // blockedToChatUntil is absent from this payload, so the last assertion shows it reads
        // back as 0.
        params.putUtfString("cmdData", "{\"id\":\"42\",\"vip\":true,\"blockedToPlayUntil\":120}");
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("cmd", "player");
        arguments.put("params", params);
        // dispatch routes the event by its cmd argument, so the listener registered for "player"
        // receives the parsed cmdData.
        handler.dispatch(new BaseEvent("extensionResponse", arguments));

        // ServerManager hands the queued Player to PlayerProfile through its toString
        PlayerData playerData = new Gson().fromJson(received.get().toString(), PlayerData.class);
        assertEquals("42", playerData.getId());
        assertTrue(playerData.isVip());
        assertEquals(Integer.valueOf(120), playerData.getBlockedToPlayUntil());
        assertEquals(Integer.valueOf(0), playerData.getBlockedToChatUntil());
    }
}
