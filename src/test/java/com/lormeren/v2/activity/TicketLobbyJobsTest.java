package com.lormeren.v2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.login.LoginManager;
import com.galrelio.player.CachedUserCredentials;
import com.galrelio.multiplayer.playerprofile.PlayerProfile;
import com.facebook.FacebookSdk;
import com.galrelio.menu.MainScreenActivity;
import com.galrelio.util.DeviceInfoHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.facebook.share.widget.GameRequestDialog;
import com.lormeren.mvp.bus.BusProvider;
import com.lormeren.onlineservice.OnlineService;
import com.lormeren.onlineservice.model.Protocol;
import com.lormeren.social.v2.mvp.view.ticket_lobby.dialog.facebook_friends_list.FacebookFriendsList;
import com.lormeren.social.v2.mvp.dataaccess.ticket_lobby.TicketInfo;
import com.lormeren.social.v2.mvp.event.ticket_lobby.AbandonMatchEvent;
import com.lormeren.social.v2.mvp.event.ticket_lobby.SendPlayerMessageEvent;
import com.lormeren.social.v2.mvp.model.pojo.MatchConfig;
import com.lormeren.v2.MatchConfigLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandIns;
import standin.rest.RestStandIn;
import standin.sfs.GameServerStandIn;

/**
 * The friend-table jobs through the ticket lobby, with the REST and game server stand-ins running
 * and a guest logged in through LoginManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketLobbyJobsTest {

    private Application app;
    private String user;
    private ActivityController<TicketLobbyActivity> lobby;
    /** Friends at the table: other players' connections to the game server stand-in. */
    private final List<Socket> friends = new ArrayList<>();
    /** Friends get new names in each test (the stand-in keeps a seat for a name). */
    private static int friendCount;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // the ticket lobby's hosts are string resources naming port 8099: while another run on this
        // machine holds that port, wait for it (else the lobby would ask that run's stand-in)
        long end = System.currentTimeMillis() + 300000;
        while (!portFree(RestStandIn.DEFAULT_PORT) && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
        }
        StandIns.start();
    }

    /**
     * Robolectric empties the main looper after each test, and with it the message that EventBus's
     * main-thread poster (EventBus.getDefault() lives as long as the JVM) may still have waited for:
     * the poster would then deliver no main-thread event again. Events left from the last test go.
     */
    private static void freeMainThreadPoster() throws Exception {
        // Pending main-thread work runs first, so only a delivery still waiting on a lost message
        // is dropped.
        shadowOf(Looper.getMainLooper()).idle();
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Object poster = field.get(EventBus.getDefault());
        // The poster's monitor is held while its queue and flag are changed.
        synchronized (poster) {
            Field active = poster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            // Only a poster still marked active is waiting for a message that will never come.
            // Clearing the flag lets the next event send a new one.
            if (active.getBoolean(poster)) {
                Field queueField = poster.getClass().getDeclaredField("queue");
                queueField.setAccessible(true);
                Object queue = queueField.get(poster);
                // poll is looked up by name on the queue's own class and is not public.
                Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                    // dropped
                }
                active.setBoolean(poster, false);
            }
        }
    }

    private static boolean portFree(int port) {
        // Binding to the loopback address succeeds only if no one holds the port.
        // try-with-resources releases it again at once.
        try (ServerSocket socket = new ServerSocket()) {
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Before
    public void logInAsGuest() throws Exception {
        ShadowChoreographer.setPaused(true);
        // Runs before anything posts to EventBus in this test.
        freeMainThreadPoster();
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the guest login sends the advertising id, which the application looks up in the background
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DeviceInfoHelper.getAdvertisementId() != null;
            }
        });
        // the saved credentials are reset with each test, the profile singleton is not: log in anew
        PlayerProfile.instance().setLogged(false);
        OnlineTestSupport.loginGuest();
        user = MatchConfigLoader.getPreLoadedMatchConfig(app).getGalrelioPlayerId() + ".GALRELIO";
    }

    @After
    public void leaveTheLobby() throws IOException {
        if (lobby != null) {
            // A lobby that is already finishing has left its table, so the abandon is posted only
            // to one still open.
            if (!lobby.get().isFinishing()) {
                BusProvider.getInstance().post(new AbandonMatchEvent());
            }
            lobby.pause().stop().destroy();
        }
        OnlineTestSupport.quitAndDisconnect();
        // the same guest plays every test, and friends keep their seats: everyone leaves its table
        friends.add(connect(user, null));
        for (Socket friend : friends) {
            leaveTable(friend);
        }
        // TicketInfo is a singleton, so the ticket is cleared for the next test.
        TicketInfo.getInstance().clear();
    }

    @Test
    public void ownerCreatesATableSharesItAndChats() throws Exception {
        MatchConfig config = MatchConfigLoader.getPreLoadedMatchConfig(app);
        config.getGameDetails().setGameType("BURACO");
        config.getGameDetails().setNumberOfPlayers(2);
        lobby = Robolectric.buildActivity(TicketLobbyActivity.class,
                new Intent(app, TicketLobbyActivity.class).putExtra(TicketLobbyActivity.EXTRA_MATCH_CONFIG, config)).setup();
        final TicketLobbyActivity activity = lobby.get();

        // games info -> game server login -> createFriendMatchTicket -> the owner's seat and the share buttons
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received("createFriendMatchTicket {\"numPlayers\":2") && !TicketInfo.getInstance().getCurrentTicket().isEmpty();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.linearLayoutShare).getVisibility() == View.VISIBLE;
            }
        });
        String ticket = TicketInfo.getInstance().getCurrentTicket();

        // other apps: the chooser carries the share URL that the stand-in made for this ticket
        // the three share URLs load after the ticket arrives; a tap before that shares nothing
        Intent chooser = null;
        // At most 10 taps, each waiting up to 1 s for the chooser to start.
        for (int i = 0; i < 10 && chooser == null; i++) {
            activity.findViewById(R.id.buttonShareOthers).performClick();
            try {
                chooser = OnlineTestSupport.waitForStarted(activity, 1000);
            } catch (AssertionError notYet) {
                // tap again
            }
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text carries the ticket, with the adgroup naming the share channel.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("buraco/?ticket=" + ticket + "&adgroup=OTHERS"));

        // Facebook without a Facebook login: no friends list, a toast
        activity.findViewById(R.id.buttonShareFacebook).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.ticket_lobby_share_facebook_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // lobby chat both ways
        BusProvider.getInstance().post(new SendPlayerMessageEvent("hello"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received("playersMessage") && received("hello");
            }
        });
        // A message from another player at the table to this user.
        StandIns.gameServer().sendPlayersMessage(user, "friend.GALRELIO", "hi there");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An incoming message shows the unread counter.
                return activity.findViewById(R.id.textViewUnreadChatMessages).getVisibility() == View.VISIBLE;
            }
        });

        // abandon: the connection closes (the stand-in frees the room) and the lobby finishes
        BusProvider.getInstance().post(new AbandonMatchEvent());
        // Checked right after the post: the abandon is handled during post itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookOwnerChallengesAndInvitesFriendsFromTheFacebookList() throws Exception {
        // the owner logs in with Facebook; the login screen's answer names the account's friends
        LoginManager.instance().logout();
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        LoginManager.instance().loginFacebook(main, false, OnlineTestSupport.LOG_FAILURES);
        // The friend lists are id and name pairs: fb-bia is "Bia Reis", and so on.
        final Intent ana = new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_ID, "fb-ana").putExtra(com.facebook.login.LoginManager.EXTRA_NAME, "Ana Lima")
                .putExtra(com.facebook.login.LoginManager.EXTRA_FRIENDS, new String[] {"fb-bia", "Bia Reis", "fb-caio", "Caio Dias"})
                .putExtra(com.facebook.login.LoginManager.EXTRA_INVITABLE_FRIENDS, new String[] {"fb-duda", "Duda Melo"});
        answer(main, waitForStarted(main), Activity.RESULT_OK, ana);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerProfile.instance().isLogged() && !LoginManager.instance().isLoginRunning();
            }
        });
        // The Facebook login changes the player id, so the user name is recomputed.
        user = MatchConfigLoader.getPreLoadedMatchConfig(app).getGalrelioPlayerId() + ".GALRELIO";
        final TicketLobbyActivity activity = openTableAsOwner(2);
        // Bia comes online: the lobby's presence session has her among the owner's friends
        final long owner = StandIns.presence().userId(new CachedUserCredentials(app).getWebAuthToken());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return StandIns.presence().connectedUsers().contains(owner);
            }
        });
        StandIns.presence().friendOnline(owner, "fb-bia");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OnlineService.getInstance(app).getUserFriends().toString().contains("fb-bia");
            }
        });

        // the list asks for user_friends, which the login did not: the login screen again, same account
        // (the share buttons take a tap once they are shown whole)
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The tap is repeated until the list fragment is there, because a tap before the
                // buttons are fully shown does nothing.
                if (activity.getSupportFragmentManager().findFragmentByTag("FacebookFriendsList") == null) {
                    activity.findViewById(R.id.buttonShareFacebook).performClick();
                    return false;
                }
                return true;
            }
        });
        final FacebookFriendsList list = (FacebookFriendsList) activity.getSupportFragmentManager().findFragmentByTag("FacebookFriendsList");
        // The permission request is answered with the same account and the same friends.
        answer(activity, waitForStarted(activity), Activity.RESULT_OK, ana);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Expected order: the online header and Bia, the offline header and Caio, then the
                // invitees header and Duda. Each row gives its name, a label and the button text.
                return texts(list.getView().findViewById(R.id.recyclerViewFriendsList)).toString().equals("[" + app.getString(R.string.gs_facebook_friends_list_title_online)
                        + ", Bia Reis, " + app.getString(R.string.gs_facebook_friends_list_label_challenge_me) + ", Challenge, "
                        + app.getString(R.string.gs_facebook_friends_list_title_offline)
                        + ", Caio Dias, " + app.getString(R.string.gs_facebook_friends_list_label_challenge_me) + ", Challenge, "
                        + app.getString(R.string.gs_facebook_friends_list_title_invitees)
                        + ", Duda Melo, " + app.getString(R.string.gs_facebook_friends_list_label_invite_me) + ", Invite]");
            }
        });

        // online: an invitation through the presence service; offline: the offline challenge
        final String ticket = TicketInfo.getInstance().getCurrentTicket();
        tapAndWait(list, "Bia Reis", "Challenged");
        boolean invited = false;
        for (Protocol.MatchTicketInfo info : StandIns.presence().matchTicketInfos()) {
            invited |= ticket.equals(info.getMatchTicket());
        }
        assertTrue(invited);
        tapAndWait(list, "Caio Dias", "Challenged");
        // not playing yet: Facebook's game request for her, sent
        rowOf(list, "Duda Melo").findViewById(R.id.buttonAction).performClick();
        Intent request = waitForStarted(activity);
        // The game request goes only to the invitable friend's Facebook id.
        assertEquals("[fb-duda]", request.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS).toString());
        answer(activity, request, Activity.RESULT_OK, null);
        tapAndWait(list, "Duda Melo", "Invited");
    }

    /** Answers the screen that the activity (or its fragment) started for a result, as the user would. */
    private static void answer(Activity activity, Intent screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the friend's button (unless it already reads the text) and waits until it reads the text. */
    private static void tapAndWait(final FacebookFriendsList list, final String friend, final String text) throws Exception {
        TextView button = rowOf(list, friend).findViewById(R.id.buttonAction);
        // contentEquals compares a String with the button's CharSequence by content.
        if (!text.contentEquals(button.getText())) {
            button.performClick();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.contentEquals(((TextView) rowOf(list, friend).findViewById(R.id.buttonAction)).getText());
            }
        });
    }

    private static View rowOf(FacebookFriendsList list, String friend) {
        android.view.ViewGroup rows = list.getView().findViewById(R.id.recyclerViewFriendsList);
        // Only the rows the RecyclerView has laid out are its children.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (containsText(rows.getChildAt(i), friend)) {
                return rows.getChildAt(i);
            }
        }
        // An AssertionError makes the caller's test fail with the friend's name.
        throw new AssertionError("no row of " + friend);
    }

    /** The texts of the view's TextViews, in the order they are drawn. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden TextViews are left out, so the list matches only what is on screen.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void guestJoinsByDeepLinkAndTheMatchStarts() throws Exception {
        // DeeplinkHandler starts the lobby from the Facebook SDK's application context, which the app
        // set once per JVM; Robolectric makes a new application for each test
        FacebookSdk.sdkInitialize(app);
        String ticket = StandIns.gameServer().openTicketRoom("BURACO", 2);
        Activity deeplink = Robolectric.buildActivity(AppDeeplinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("buraco://open/buraco?ticket=" + ticket + "&adgroup=WHATSAPP"))).setup().get();
        assertTrue(deeplink.isFinishing());
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(TicketLobbyActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(ticket, join.getStringExtra(TicketLobbyActivity.EXTRA_TICKET_ID));

        // friend room config from the stand-in -> game server login with the ticket -> seat -> the
        // friend starts the full table -> turn -> the match screen as guest
        lobby = Robolectric.buildActivity(TicketLobbyActivity.class, join).setup();
        // The match screen starting is the sign that the whole join-and-start chain ran.
        Intent match = waitForStarted(lobby.get());
        assertEquals(BuracoActivity.class.getName(), match.getComponent().getClassName());
        assertTrue(lobby.get().isFinishing());
        // the guest sat at the table: its own seat and the room's state were shown
        View root = lobby.get().getWindow().getDecorView();
        // The lobby closes once the match starts, but its views still show what the guest saw.
        assertTrue(containsText(root, app.getString(R.string.ticket_lobby_my_name)));
        assertTrue(containsText(root, app.getString(R.string.ticket_lobby_ready_to_start)));
    }

    @Test
    public void aTicketThatDoesNotExistShowsItsDialog() throws Exception {
        Intent join = new Intent(app, TicketLobbyActivity.class)
                .putExtra(TicketLobbyActivity.EXTRA_MATCH_CONFIG, MatchConfigLoader.getPreLoadedMatchConfig(app))
                .putExtra(TicketLobbyActivity.EXTRA_TICKET_ID, "no-such-ticket");
        lobby = Robolectric.buildActivity(TicketLobbyActivity.class, join).setup();
        final String title = app.getString(R.string.ticket_lobby_ticket_not_exist_error_title);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // Only a dialog that is still showing counts.
                    if (dialog.isShowing() && containsText(dialog.getWindow().getDecorView(), title)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void ownerCompletesTheTableWithBotsAndTheMatchStarts() throws Exception {
        final TicketLobbyActivity activity = openTableAsOwner(2);

        // "complete with bots" -> confirm -> completeWithBots -> robots in the free seats -> the start
        activity.findViewById(R.id.imageButtonCompleteRoomWithBots).performClick();
        clickDialogButton(app.getString(R.string.ticket_lobby_dialog_complete_room_with_robots_title), DialogInterface.BUTTON_POSITIVE);
        Intent match = waitForStarted(activity);
        assertEquals(BuracoActivity.class.getName(), match.getComponent().getClassName());
        // Both commands must reach the game server: the robots fill the seats, then the start.
        assertTrue(received("completeWithBots") && received("startFriendsMatch"));
    }

    @Test
    public void ownerSwapsSeatsAndStartsTheMatch() throws Exception {
        final TicketLobbyActivity activity = openTableAsOwner(4);
        String ticket = shareWithOtherApps(activity);
        // Three friends fill the four-seat table.
        for (int i = 1; i <= 3; i++) {
            friendJoins("friend" + i, ticket);
        }
        // the full table: the owner may change partner (the arrows take a tap once the animation ended)
        final View arrow = activity.findViewById(R.id.imageViewPartnerArrowLeft);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return arrow.hasOnClickListeners();
            }
        });
        arrow.performClick();
        // The arrow is disabled right after the tap and stays so until the swapped seats arrive.
        assertTrue(!arrow.isEnabled());
        // the seats come back swapped: the change is shown and the arrows take taps again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return received("changeSeatPos") && arrow.isEnabled();
            }
        });
        // the owner's own card still reads "Me" with the friends at the table
        TextView ownerName = activity.findViewById(R.id.cardPortraitPlayer0).findViewById(R.id.textViewPlayerName);
        assertEquals(app.getString(R.string.ticket_lobby_my_name), ownerName.getText().toString());
        activity.findViewById(R.id.buttonStartMatch).performClick();
        Intent match = waitForStarted(activity);
        assertEquals(BuracoActivity.class.getName(), match.getComponent().getClassName());
        // the start's event reaches the Adjust stand-in, the tracker being started by the application
        assertTrue(StandIns.adjustTracked(app.getString(R.string.adjusttracker_click_table_start_match)));
    }

    @Test
    public void theCountdownStartsTheFullTable() throws Exception {
        // A 12-second window lets the countdown end within the 30-second wait. The finally block
        // restores 10 × 60 × 1000 = 600000 ms for later tests.
        StandIns.gameServer().setRoomWindowMillis(12000);
        try {
            TicketLobbyActivity activity = openTableAsOwner(2);
            friendJoins("friend1", shareWithOtherApps(activity));
            // nobody taps start: the countdown sends startFriendsMatch
            Intent match = waitForStarted(activity);
            assertEquals(BuracoActivity.class.getName(), match.getComponent().getClassName());
            assertTrue(received("startFriendsMatch"));
        } finally {
            StandIns.gameServer().setRoomWindowMillis(10L * 60L * 1000L);
        }
    }

    @Test
    public void aLostConnectionReconnects() throws Exception {
        final TicketLobbyActivity activity = openTableAsOwner(2);
        StandIns.gameServer().dropConnection(user);
        final String reconnecting = app.getString(R.string.ticket_lobby_reconnecting);
        // the dialog may already be gone again on a quick reconnection: it was shown once
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (containsText(dialog.getWindow().getDecorView(), reconnecting)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the connector logs in again (with the ticket) and the seat is the owner's again
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Reconnected means the toast has shown and no reconnecting dialog is left.
                return app.getString(R.string.ticket_lobby_reconnected).equals(ShadowToast.getTextOfLatestToast())
                        && shownDialog(reconnecting) == null;
            }
        });

        // back asks before leaving the table
        activity.onBackPressed();
        // and its exit abandons the table
        clickDialogButton(app.getString(R.string.ticket_lobby_dialog_wait_title), DialogInterface.BUTTON_NEGATIVE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void aFailedReconnectionOffersARetry() throws Exception {
        // a game server of this test alone, which then goes away
        GameServerStandIn server = GameServerStandIn.start(0);
        StandIns.rest().setGameServer("localhost", server.port());
        try {
            openTableAsOwner(server, 2);
        } finally {
            StandIns.rest().setGameServer("localhost", StandIns.gameServer().port());
        }
        // Kept so that the server can come back on the same port the lobby knows.
        int port = server.port();
        server.stop();
        // five tries, five seconds apart, then the retry dialog
        final String failed = app.getString(R.string.ticket_lobby_dialog_reconnection_failed_title);
        OnlineTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownDialog(failed) != null;
            }
        }, 60000);
        // When the retry dialog shows, the reconnecting dialog is gone.
        assertNull(shownDialog(app.getString(R.string.ticket_lobby_reconnecting)));
        // the retry tap: the connector reaches the server (back on its port) again
        final GameServerStandIn back = GameServerStandIn.start(port);
        try {
            clickDialogButton(failed, DialogInterface.BUTTON_POSITIVE);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Any command from the user at the restarted server shows that the connector
                    // reached it.
                    return !back.received(user).isEmpty();
                }
            });
        } finally {
            back.stop();
        }
    }

    @Test
    public void aFullTableShowsItsDialog() throws Exception {
        String ticket = StandIns.gameServer().openTicketRoom("BURACO", 2);
        // The friend joins first, so the guest finds no free seat.
        friendJoins("friend1", ticket);
        lobby = joinAsGuest(ticket);
        clickDialogButton(app.getString(R.string.ticket_lobby_dialog_full_table_title), DialogInterface.BUTTON_POSITIVE);
        Intent main = waitForStarted(lobby.get());
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aTicketWhoseTableIsGoneShowsItsDialog() throws Exception {
        // a friend opens a table and leaves it; the ticket stays known to the back end
        Socket owner = connectFriend("friend1", null);
        // cmdData is a JSON string inside the JSON line, so its quotes are escaped twice.
        send(owner, "{\"t\":\"ext\",\"cmd\":\"game.createFriendMatchTicket\",\"params\":{\"cmdData\":\"{\\\"numPlayers\\\":2}\"}}");
        String ticket = JsonParser.parseString(readCommand(owner, "createFriendMatchTicket")).getAsJsonObject().get("matchTicket").getAsString();
        send(owner, "{\"t\":\"ext\",\"cmd\":\"game.quitPlayer\",\"params\":{\"cmdData\":\"{}\"}}");
        // The connectLobby answer confirms that the friend has left the table.
        readCommand(owner, "connectLobby");

        lobby = joinAsGuest(ticket);
        clickDialogButton(app.getString(R.string.ticket_lobby_ticket_not_exist_error_title), DialogInterface.BUTTON_POSITIVE);
        Intent main = waitForStarted(lobby.get());
        assertEquals(MainScreenActivity.class.getName(), main.getComponent().getClassName());
    }

    /** Opens the lobby as the owner of a new table and waits for its share buttons. */
    private TicketLobbyActivity openTableAsOwner(int players) throws Exception {
        return openTableAsOwner(StandIns.gameServer(), players);
    }

    private TicketLobbyActivity openTableAsOwner(final GameServerStandIn server, final int players) throws Exception {
        MatchConfig config = MatchConfigLoader.getPreLoadedMatchConfig(app);
        config.getGameDetails().setGameType("BURACO");
        config.getGameDetails().setNumberOfPlayers(players);
        // only this lobby's commands count (an earlier test's may still be in the list)
        final int earlier = server.received(user).size();
        lobby = Robolectric.buildActivity(TicketLobbyActivity.class,
                new Intent(app, TicketLobbyActivity.class).putExtra(TicketLobbyActivity.EXTRA_MATCH_CONFIG, config)).setup();
        final TicketLobbyActivity activity = lobby.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> received = server.received(user);
                // Only commands after those counted before the lobby opened are searched, and the
                // share buttons must be visible.
                return received.subList(earlier, received.size()).toString().contains("createFriendMatchTicket {\"numPlayers\":" + players) && !TicketInfo.getInstance().getCurrentTicket().isEmpty()
                        && activity.findViewById(R.id.linearLayoutShare).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /** Taps "other apps" until the chooser opens (the share URLs load after the ticket); returns the ticket. */
    private static String shareWithOtherApps(TicketLobbyActivity activity) throws Exception {
        Intent chooser = null;
        // At most 60 taps, each waiting up to 1 s.
        for (int i = 0; i < 60 && chooser == null; i++) {
            activity.findViewById(R.id.buttonShareOthers).performClick();
            try {
                chooser = OnlineTestSupport.waitForStarted(activity, 1000);
            } catch (AssertionError notYet) {
                // tap again
            }
        }
        assertNotNull(chooser);
        return TicketInfo.getInstance().getCurrentTicket();
    }

    private ActivityController<TicketLobbyActivity> joinAsGuest(String ticket) {
        return Robolectric.buildActivity(TicketLobbyActivity.class, new Intent(app, TicketLobbyActivity.class)
                .putExtra(TicketLobbyActivity.EXTRA_MATCH_CONFIG, MatchConfigLoader.getPreLoadedMatchConfig(app))
                .putExtra(TicketLobbyActivity.EXTRA_TICKET_ID, ticket)).setup();
    }

    /** Another player takes a seat by the ticket (its own connection to the game server). */
    private void friendJoins(String name, String ticket) throws Exception {
        // A friend is seated once the server sends the seat positions.
        readCommand(connectFriend(name, ticket), "matchSeatsPos");
    }

    private Socket connectFriend(String name, String ticket) throws IOException {
        // friendCount is static, so names never repeat within the JVM. The third friend named
        // "friend1" is "friend1n3.GALRELIO".
        Socket socket = connect(name + "n" + (++friendCount) + ".GALRELIO", ticket);
        friends.add(socket);
        return socket;
    }

    private static Socket connect(String user, String ticket) throws IOException {
        Socket socket = new Socket("localhost", StandIns.gameServer().port());
        socket.setSoTimeout(30000);
        // The ticket is sent only when one is given. Without it the player just logs in to the
        // zone.
        send(socket, "{\"t\":\"login\",\"zone\":\"buracogame\",\"user\":\"" + user + "\",\"pass\":\"\",\"params\":{\"token\":\"t\""
                + (ticket != null ? ",\"matchTicket\":\"" + ticket + "\"" : "") + "}}");
        return socket;
    }

    /** Quits the table of the connection's player (quitPlayer; the stand-in answers connectLobby) and closes. */
    private static void leaveTable(Socket socket) {
        try {
            send(socket, "{\"t\":\"ext\",\"cmd\":\"game.quitPlayer\",\"params\":{\"cmdData\":\"{}\"}}");
            // IOException and AssertionError are both caught, because a connection the server
            // already closed has nothing left to quit.
            readCommand(socket, "connectLobby");
            socket.close();
        } catch (IOException | AssertionError gone) {
            // closed by the server
        }
    }

    private static void send(Socket socket, String line) throws IOException {
        socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
    }

    /** Reads the friend's connection up to the command and returns its cmdData. */
    private static String readCommand(Socket socket, String cmd) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8), 1);
        long end = System.currentTimeMillis() + 30000;
        // The 30-second deadline is checked only when a line arrives. The socket's read timeout
        // bounds each wait, and the end of the stream ends the loop with an AssertionError.
        for (String line = in.readLine(); line != null && System.currentTimeMillis() < end; line = in.readLine()) {
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            if (json.has("cmd") && cmd.equals(json.get("cmd").getAsString())) {
                return json.getAsJsonObject("params").get("cmdData").getAsString();
            }
        }
        throw new AssertionError("no " + cmd);
    }

    /** Waits for the dialog that shows the text and taps its button. */
    private void clickDialogButton(final String text, int button) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownDialog(text) != null;
            }
        });
        ((AlertDialog) shownDialog(text)).getButton(button).performClick();
        // Runs what the button click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Dialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && containsText(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private boolean received(String part) {
        // Searches the user's whole command list as one string, including commands from earlier
        // tests.
        return StandIns.gameServer().received(user).toString().contains(part);
    }

    private static boolean containsText(View view, String text) {
        // The text must match a TextView's whole text, not a part of it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (containsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent waitForStarted(Activity activity) throws Exception {
        return OnlineTestSupport.waitForStarted(activity, 30000);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        OnlineTestSupport.waitFor(condition, 30000);
    }
}
