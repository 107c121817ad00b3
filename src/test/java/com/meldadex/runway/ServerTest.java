/*
 * Runs a separate game server from its Java source on a free port and routes the app's HTTP
 * through it as a proxy. The tests check both the events the server prints and the global high
 * scores it serves back. A daemon thread copies the server's output lines into printed, and
 * awaitPrinted polls that list under the same lock.
 */
package com.meldadex.runway;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app against the game server's stand-in, started as the README starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
	Process server;
	final List<String> printed = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		int port;
		// Opening and closing a socket on port 0 finds a free port, which the server then binds
		// itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/GameServer.java", "" + port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;)
					synchronized (printed) { printed.add(line); }
			} catch (Exception e) {
			}
		});
		reader.setDaemon(true);
		reader.start();
		awaitPrinted("listening");
		// The proxy is set only once the server has printed that it is listening. stopServer
		// clears it again.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.destroy();
	}

	/**
	 * Polls for a printed line starting with the text every 50 ms, up to 300 times (about 15 s),
	 * then fails and lists all output.
	 */
	void awaitPrinted(String line) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			synchronized (printed) {
				if (printed.stream().anyMatch(p -> p.startsWith(line))) return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the server did not print '" + line + "': " + printed);
	}

	@Test
	public void reportsReachTheServerAndGlobalScoresListTheFinalScore() throws Exception {
		Start.launch();
		Start.step(40);
		Runway.playingView.addUser_EditText.setText("Ada Lee");
		Start.tap(240, 131);
		Start.tap(240, 160);
		Start.tap(127, 125);
		World.w.score = 7;
		// One incident left and an empty tank end the game at score 7, which must reach the server
		// as a gameOver report and a score.
		World.w.numIncidentsRemaining = 1;
		JobsTest.skipTutorials();
		Start.step(40);
		World.w.planes.get(0).fuelLeft = 0;
		Start.step(1000);
		assertEquals(World.GameState.OVER, World.w.gameState);
		awaitPrinted("event load");
		awaitPrinted("event addUser/Ada Lee");
		awaitPrinted("event newGame/Honolulu");
		awaitPrinted("event gameOver/Ada Lee/Honolulu/0/7");
		awaitPrinted("score Honolulu/0 Ada Lee 7");

		// Leaves the game-over screen, goes Home and opens High Scores. Its default table comes
		// from the server and must list the reported score.
		Start.tap(100, 200);
		Start.tap(40, 40);
		Start.tap(50, 50);
		assertEquals(World.RWindow.HIGHSCORES, World.w.window);
		JobsTest.awaitTable();
		assertEquals("[Ada Lee 7]", Arrays.toString(JobsTest.table()));
	}
}
