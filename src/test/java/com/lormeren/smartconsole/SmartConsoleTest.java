package com.lormeren.smartconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeren.smartconsole.commands.SCCommand;
import com.lormeren.smartconsole.commands.SCCommandRequestEndGame;
import com.lormeren.smartconsole.commands.SCCommandType;
import com.lormeren.util.Logger;

import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

/** The debug console that BuracoApplication starts on port 26001, as a console program uses it. */
@RunWith(RobolectricTestRunner.class)
public class SmartConsoleTest {

	@BeforeClass
	public static void startStandIns() {
		StandIns.start();
	}

	/** One command as the console's framing has it: code and length little-endian, then JSON. */
	private static Object[] read(DataInputStream in) throws Exception {
		final byte[] header = new byte[6];
		in.readFully(header);
		final ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		final short code = buffer.getShort();
		final byte[] json = new byte[buffer.getInt()];
		in.readFully(json);
		return new Object[] { SCCommandType.valueOf(code), new String(json, StandardCharsets.UTF_8) };
	}

	@Test
	public void aConnectedConsoleGetsTheVersionAndTheLogAndItsCommandsReachTheListener() throws Exception {
		// the application's start opened the console's server on its own port
		final java.lang.reflect.Field server = SmartConsole.class.getDeclaredField("socket");
		server.setAccessible(true);
		org.junit.Assert.assertNotNull("the console server holds port 26001", server.get(SmartConsole.instance()));
		// only this device, or a host through adb forward, reaches it; not the whole network
		assertTrue(((java.net.ServerSocket) server.get(SmartConsole.instance())).getInetAddress().isLoopbackAddress());
		final BlockingQueue<SCCommand> received = new ArrayBlockingQueue<>(4);
		SmartConsole.instance().setListener(new SmartConsoleListener() {
			@Override
			public void onSmartConsoleCommandReceived(SmartConsole smartConsole, SCCommand command) {
				received.add(command);
			}
		});
		try (Socket console = new Socket("localhost", 26001)) {
			console.setSoTimeout(5000);
			final DataInputStream in = new DataInputStream(console.getInputStream());
			Object[] command = read(in);
			assertEquals(SCCommandType.APPLICATION_VERSION, command[0]);
			assertTrue((String) command[1], ((String) command[1]).contains("2.5.8") && ((String) command[1]).contains("162"));
			assertTrue(SmartConsole.instance().isConnected());

			// the log lines written after the connection (and those queued before it) reach the console
			Logger.log("SmartConsoleTest", "console check line");
			boolean seen = false;
			for (int i = 0; i < 200 && !seen; i++) {
				command = read(in);
				seen = command[0] == SCCommandType.CONSOLE_LOG && ((String) command[1]).contains("console check line");
			}
			assertTrue(seen);

			// a command of the console, e.g. ending the game, reaches the listener with its data
			final HashMap<String, Object> data = new HashMap<>();
			data.put("result", "win");
			console.getOutputStream().write(new SCCommandRequestEndGame(data).commandData());
			console.getOutputStream().flush();
			final SCCommand endGame = received.poll(5, TimeUnit.SECONDS);
			assertEquals(SCCommandType.REQUEST_END_GAME, endGame.getCommandType());
		} finally {
			SmartConsole.instance().setListener(null);
		}
		for (int i = 0; i < 100 && SmartConsole.instance().isConnected(); i++) {
			Thread.sleep(20);
		}
	}
}
