/*
 * Runs Communicator against a one-connection server socket on the loopback address and checks an
 * AUTH round trip. The server thread reads one length-delimited CommandDescriptor and answers with
 * an AUTH_RESPONSE. The test waits on one latch for the connect callback and on another for the
 * matched response. The server stores what it read in an AtomicReference, so the test thread can
 * check the request once the response has arrived.
 */
package com.lormeren.onlineservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lormeren.onlineservice.model.Protocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

    private ServerSocket server;
    private Communicator communicator;

    /**
     * Disconnects the client before closing the server socket, which also lets the server thread's
     * final read return.
     */
    @After
    public void tearDown() throws Exception {
        communicator.disconnect();
        server.close();
    }

    @Test
    public void authIsAnsweredOverTheVarintFramedProtocol() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getLocalPort. A
        // backlog of 1 is enough because only one client connects.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final AtomicReference<Protocol.CommandDescriptor> serverReceived = new AtomicReference<>();
        Thread presenceServer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = server.accept();
                    // parseDelimitedFrom reads a varint length and then that many bytes, so the
                    // client must frame its command the same way for this to parse.
                    serverReceived.set(Protocol.CommandDescriptor.parseDelimitedFrom(socket.getInputStream()));
                    // The reply carries channel 7, idle time 30 and one friend with channel 8, a
                    // busy status and a game but no seat position, which the last assertion relies
                    // on.
                    Protocol.CommandDescriptor.newBuilder()
                            .setCommandName(Protocol.CommandName.AUTH_RESPONSE)
                            .setAuthResponse(Protocol.AuthResponse.newBuilder()
                                    .setUserInfo(Protocol.UserInfo.newBuilder().setChannelId(7))
                                    .addFriends(Protocol.UserInfo.newBuilder().setChannelId(8).setFacebookId("fb-8")
                                            .setStatus(Protocol.Status.BUSY)
                                            .setGameInfo(Protocol.GameInfo.newBuilder().setGame("BURACO")))
                                    .setIdleTime(30))
                            .build().writeDelimitedTo(socket.getOutputStream());
                    // Holds the connection after replying, returning only when the client sends a
                    // byte or disconnects in tearDown.
                    socket.getInputStream().read();
                } catch (Exception e) {
                    // the test fails on the missing answer
                }
            }
        });
        // Daemon, so a thread still blocked in accept or read cannot keep the JVM running after
        // the test.
        presenceServer.setDaemon(true);
        presenceServer.start();

        communicator = new Communicator("localhost", server.getLocalPort());
        final CountDownLatch connected = new CountDownLatch(1);
        // The latch opens on any connect outcome, success or failure, because the test only needs
        // the attempt finished before sending.
        communicator.connect(new ConnectionListener() {
            @Override
            public void onConnect(boolean success, Throwable cause) {
                connected.countDown();
            }

            @Override
            public void onConnectionLost() {
            }
        });
        // await returns false after 10 seconds, which fails the test instead of hanging it.
        assertTrue(connected.await(10, TimeUnit.SECONDS));

        final CountDownLatch answered = new CountDownLatch(1);
        final AtomicReference<Protocol.CommandDescriptor> response = new AtomicReference<>();
        Protocol.CommandDescriptor auth = Protocol.CommandDescriptor.newBuilder()
                .setCommandName(Protocol.CommandName.AUTH)
                .setAuth(Protocol.Auth.newBuilder().setAuthToken("web-token").setFacebookToken("")
                        .setApplicationName("Buraco").setVersion("162"))
                .build();
        // The listener is registered for AUTH_RESPONSE. It stores the reply before counting down,
        // so the value is set once await returns.
        communicator.sendCommandForResponse(auth, Protocol.CommandName.AUTH_RESPONSE, new ResponseCommandListener() {
            @Override
            public void onCommandResponse(Protocol.CommandDescriptor responseCommandDescriptor) {
                response.set(responseCommandDescriptor);
                answered.countDown();
            }
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));

        // Safe to read only now: the server stores the request before writing the reply the test
        // has already received.
        assertEquals(Protocol.CommandName.AUTH, serverReceived.get().getCommandName());
        assertEquals("web-token", serverReceived.get().getAuth().getAuthToken());

        Protocol.AuthResponse authResponse = response.get().getAuthResponse();
        assertEquals(7, authResponse.getUserInfo().getChannelId());
        assertEquals(30, authResponse.getIdleTime());
        Protocol.UserInfo friend = authResponse.getFriends(0);
        assertEquals("fb-8", friend.getFacebookId());
        assertEquals(Protocol.Status.BUSY, friend.getStatus());
        // an absent seat stays absent (the friend's game info keeps its "no seat")
        assertFalse(friend.getGameInfo().hasSeatPosition());
    }
}
