/*
 * Joins the lobby through the StandIns game server and asks for a quick match until its commands
 * wait on the ServerManager queue; only then does it build the match activity, which must drain
 * that queue without finishing. With the table up, a line typed into the ChatView must reach the
 * server for this user, and a line the server pushes back must appear after it in the chat list.
 * ServerManager.INSTANCE is process-wide, so tearDown quits and disconnects after each test to
 * give the next one a fresh connection.
 */
package com.galrelio.buraco.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galrelio.buraco.BuracoActivity;
import com.galrelio.buraco.R;
import com.galrelio.multiplayer.OnlineTestSupport;
import com.galrelio.multiplayer.chat.ChatMessageItem;
import com.galrelio.multiplayer.chat.ChatView;
import com.galrelio.multiplayer.server.ServerManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;

/** A public match on the game server plays its queued commands; the in-match chat both ways. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMatchTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	@After
	public void tearDown() {
		OnlineTestSupport.quitAndDisconnect();
	}

	@Test
	public void matchCommandsPlayAndChatGoesBothWays() throws Exception {
		// With frames paused, frame callbacks run only as the test moves the main looper, so the
		// table's animations do not advance on their own.
		ShadowChoreographer.setPaused(true);
		// The list is handed to the connection code and polled by the waits while it may still
		// grow, hence a copy-on-write list.
		final List<String> commands = new CopyOnWriteArrayList<>();
		final String user = OnlineTestSupport.connectToLobby(commands);
		OnlineTestSupport.playNowUntilMatchQueued(commands);

		ActivityController<BuracoActivity> controller = Robolectric.buildActivity(BuracoActivity.class).setup();
		final BuracoActivity match = controller.get();
		// the table takes the queued commands (gameState, playerCards, turn ...)
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// An empty queue means the new table has taken every queued match command.
				return ServerManager.INSTANCE.getNumEventsOnQueue() == 0;
			}
		}, 20000);
		assertFalse(match.isFinishing());

		// chat: the player's message goes to the server, a table mate's is listed
		final ChatView chat = find(match.getWindow().getDecorView(), ChatView.class);
		((EditText) chat.findViewById(R.id.editTextChat)).setText("hello table");
		chat.sendMessage();
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIns.gameServer().received(user).toString().contains("hello table");
			}
		}, 10000);
		StandIns.gameServer().sendPlayersMessage(user, null, "hi there");
		final ListView list = chat.findViewById(R.id.listViewChat);
		OnlineTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two entries: the player's own line at index 0 and the pushed one at index 1,
				// which the next assertion reads.
				return list.getAdapter().getCount() == 2;
			}
		}, 10000);
		assertEquals("hi there", ((ChatMessageItem) list.getAdapter().getItem(1)).getMessage());
		assertTrue(ServerManager.INSTANCE.isConnected());
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null when no view in the tree is of that type.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
