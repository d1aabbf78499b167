package standin;

import com.galrelio.buraco.BackendHost;

import org.robolectric.shadows.ShadowLog;

import standin.presence.PresenceStandIn;
import standin.rest.RestStandIn;
import standin.sfs.GameServerStandIn;

/**
 * Starts the stand-ins of stubs/ once per test JVM, on the ports the app's settings name, and
 * points the code's placeholder hosts at them.
 */
public final class StandIns {

	private static RestStandIn rest;
	private static GameServerStandIn gameServer;
	private static PresenceStandIn presence;

	private StandIns() {
	}

	public static synchronized void start() {
		if (rest == null) {
			// the settings' ports; another run on this machine holding one means any free port
			try {
				rest = RestStandIn.start(RestStandIn.DEFAULT_PORT);
			} catch (Exception busy) {
				rest = RestStandIn.start(0);
			}
			System.setProperty(BackendHost.SETTING, "http://localhost:" + rest.port() + "/");
			try {
				gameServer = GameServerStandIn.start(GameServerStandIn.DEFAULT_PORT);
			} catch (Exception busy) {
				gameServer = GameServerStandIn.start(0);
			}
			// Each side learns the other's address, which needs the game server already started so
			// its port is known.
			gameServer.setRestStandIn(rest);
			rest.setGameServer("localhost", gameServer.port());
			try {
				presence = PresenceStandIn.start(PresenceStandIn.DEFAULT_PORT);
			} catch (Exception busy) {
				presence = PresenceStandIn.start(0);
			}
		}
	}

	public static synchronized RestStandIn rest() {
		start();
		return rest;
	}

	public static synchronized GameServerStandIn gameServer() {
		start();
		return gameServer;
	}

	public static synchronized PresenceStandIn presence() {
		start();
		return presence;
	}

	/** Whether the Adjust stand-in logged an event with this token. */
	public static boolean adjustTracked(String token) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
			// Exact match only; a message with extra text does not count.
			if (item.msg.equals("Event tracked: " + token)) {
				return true;
			}
		}
		return false;
	}

	public static synchronized void stop() {
		if (rest != null) {
			presence.stop();
			gameServer.stop();
			rest.stop();
			rest = null;
		}
	}
}
