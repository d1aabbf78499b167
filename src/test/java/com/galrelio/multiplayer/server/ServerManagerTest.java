/*
 * Tests ServerManager's connection against a one-shot socket server on a loopback port. A daemon
 * thread accepts one client and records its first line as the login. It then replies with a login
 * result, a gameState command and a connectLobby command as JSON lines. The connection callback
 * counts down a latch on the first command it receives. The test then checks the login fields and
 * which command went to the callback and which to the queue.
 */
package com.galrelio.multiplayer.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.lormeren.util.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import sfs2x.client.core.BaseEvent;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    /**
     * Bound in the test with port 0 so the system picks a free port; closed in tearDown.
     */
    private ServerSocket server;

    @Before
    public void setUp() {
        // the application creates the log facade ServerManager writes to
        Logger.createLogger(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // ServerManager is a single shared instance, so its callbacks and connection are reset
        // after each test.
        ServerManager.INSTANCE.clearCallBacks();
        ServerManager.INSTANCE.disconnect();
        server.close();
    }

    @Test
    public void logsInAsLoginDotPlatformAndQueuesMatchCommands() throws Exception {
        // A backlog of 1 is enough for the single client.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final AtomicReference<String> loginLine = new AtomicReference<>();
        final CountDownLatch lobby = new CountDownLatch(1);
        final AtomicReference<String> lobbyCommand = new AtomicReference<>();

        Thread gameServer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    loginLine.set(in.readLine());
                    // The login reply comes first, then gameState and connectLobby, so the checks
                    // below see gameState held in the queue while connectLobby goes to the
                    // callback.
                    out.println("{\"t\":\"login\",\"user\":\"42.GALRELIO\"}");
                    out.println("{\"t\":\"ext\",\"cmd\":\"gameState\",\"params\":{\"cmdData\":\"{}\"}}");
                    out.println("{\"t\":\"ext\",\"cmd\":\"connectLobby\",\"params\":{\"cmdData\":\"{\\\"lobbyName\\\":\\\"Lobby\\\"}\"}}");
                    // Blocks on the client's next line, keeping the socket open until the client
                    // sends or the connection closes.
                    in.readLine();
                } catch (Exception e) {
                    // the test fails on the missing lobby command
                }
            }
        });
        // A daemon thread still blocked in accept or readLine cannot keep the JVM alive.
        gameServer.setDaemon(true);
        gameServer.start();

        ServerManager.INSTANCE.setConnectionCallBack(new IServerConnectionCallBack() {
            @Override
            public void onLogin(BaseEvent obj) {
            }

            @Override
            public void onLoginError(BaseEvent obj) {
            }

            @Override
            public void onCommandReceived(BaseEvent obj) {
                // Only connectLobby is expected here, since gameState goes to the queue.
                lobbyCommand.set((String) obj.getArguments().get("cmd"));
                lobby.countDown();
            }

            @Override
            public void onConnectionFailed(BaseEvent obj) {
            }

            @Override
            public void onConnectionLost(BaseEvent obj) {
            }
        });
        // User id 42 and platform GALRELIO are joined by the login into 42.GALRELIO; the zone sent
        // is buracogame, not the buraco passed here, as asserted below.
        ServerManager.INSTANCE.connect(RuntimeEnvironment.getApplication(), "localhost", server.getLocalPort(),
                "42", "", "game-token", "GALRELIO", "buraco");

        // The 10 s timeout bounds the wait for the lobby command.
        assertTrue(lobby.await(10, TimeUnit.SECONDS));

        JsonObject login = JsonParser.parseString(loginLine.get()).getAsJsonObject();
        assertEquals("42.GALRELIO", login.get("user").getAsString());
        assertEquals("buracogame", login.get("zone").getAsString());
        assertEquals("game-token", login.getAsJsonObject("params").get("token").getAsString());
        assertEquals("42", login.getAsJsonObject("params").get("userId").getAsString());

        // match commands wait in the queue for the match screen; the others go to the callback
        assertEquals("connectLobby", lobbyCommand.get());
        // The queue yields gameState once and then null, so each queued command is handed out only
        // once.
        BaseEvent queued = ServerManager.INSTANCE.getCommandOnQueue();
        assertEquals("gameState", queued.getArguments().get("cmd"));
        assertNull(ServerManager.INSTANCE.getCommandOnQueue());
    }
}
