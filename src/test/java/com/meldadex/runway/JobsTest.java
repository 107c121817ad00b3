/*
 * Drives the whole app through Start's launch, step, tap and drag helpers. It checks the results
 * in World.w, in widget visibility, in pixels of a freshly drawn frame, and in Robolectric shadows
 * of the sound pool and vibrator. The static helpers build the usual starting points: home
 * launches and adds a player, playHonolulu then opens the first city, and onTarmac puts a
 * hand-built idle plane straight into the world's plane list. Taps and drags are given in game
 * units of the 480 x 320 board. The helpers that read World.w or draw the window need Start.launch
 * to have run first.
 */
package com.meldadex.runway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldadex.runway.Plane.PlaneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** One test a job of shared/jobs.md, each through the app as Start runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {
	/**
	 * Expected pixel colours. GREY and GREEN are the add-player button without and with a typed
	 * name. NET is the colour of the net drawn over a locked city.
	 */
	static final int GREY = Color.rgb(170, 170, 170), GREEN = Color.rgb(60, 200, 60), NET = Color.rgb(128, 128, 128);

	/**
	 * Marks every tutorial index as seen for the current player, so no tutorial screen interrupts
	 * play. It calls CurrentPlayer, so a player must already exist.
	 */
	static void skipTutorials() {
		for (int i = 0; i < World.NUM_TUTORIALS; i++)
			World.w.CurrentPlayer().tutorialsSeen.set(i, 1);
	}

	/**
	 * The name is set directly on the EditText, so no key events are sent. (240,131) is the add
	 * button.
	 */
	static void addPlayer(String name) {
		Runway.playingView.addUser_EditText.setText(name);
		Start.tap(240, 131);
	}

	/** Launches and adds a player: the app is Home. */
	static void home() {
		Start.launch();
		// Two more 20 ms frames let the add-player screen come up before the name is typed.
		Start.step(40);
		addPlayer("Ada");
	}

	/** Launches, adds a player and opens Honolulu, with a seeded Random. */
	static void playHonolulu(boolean tutorials) {
		home();
		Runway.r = new Random(1);
		// (240,160) opens the city list from Home, and (127,125) is Honolulu's button on its first
		// page. Tutorials are marked seen between the two taps, so the game starts with them
		// already done.
		Start.tap(240, 160);
		if (!tutorials)
			skipTutorials();
		Start.tap(127, 125);
	}

	/**
	 * Steps the app 20 ms at a time until done holds or ms has run out, then fails unless done
	 * holds. For example, ms = 8000 allows at most 400 steps, and ms = 0 only checks once.
	 */
	static void stepUntil(BooleanSupplier done, int ms) {
		for (int t = 0; t < ms && !done.getAsBoolean(); t += 20)
			Start.step(20);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Skips arrival entirely. The plane starts idle at (x, y) with the given need, and its other
	 * fields keep Plane's defaults.
	 */
	static Plane onTarmac(double x, double y, Plane.Need need) {
		Plane p = new Plane();
		p.state = PlaneState.TARMACIDLE;
		p.x = x;
		p.y = y;
		p.need = need;
		World.w.planes.add(p);
		return p;
	}

	/**
	 * Redraws the window first, so the colour reflects the current state rather than the last
	 * step's frame.
	 */
	static int pixel(int x, int y) {
		return Start.draw().getPixel(x, y);
	}

	@Test
	public void launchRunsTheLoopAndSendsTheFirstFrameToAddPlayer() {
		// Right after launch the world is 480 units wide and shows the add-player window. After
		// 100 ms the text field is visible and the loop's last run time equals the clock, so the
		// loop ran on the latest step.
		Start.launch();
		assertEquals(480, World.w.width);
		assertEquals(World.RWindow.ADDUSER, World.w.window);
		Start.step(100);
		assertEquals(View.VISIBLE, Runway.playingView.addUser_EditText.getVisibility());
		assertEquals(SystemClock.uptimeMillis(), World.w.lastRunTime);
	}

	@Test
	public void addPlayerNeedsANameAndSendsTheFirstHomeAndLaterOnesToChangePlayer() {
		Start.launch();
		Start.step(40);
		// With an empty field the button is grey, and neither it nor the corner at (77,22) leaves
		// the add-player window.
		assertEquals(GREY, pixel(185, 120));
		Start.tap(240, 131);
		assertEquals(World.RWindow.ADDUSER, World.w.window);
		Start.tap(77, 22);
		Start.step(40);
		assertEquals(World.RWindow.ADDUSER, World.w.window);
		Runway.playingView.addUser_EditText.setText("Ada");
		assertEquals(GREEN, pixel(185, 120));
		Start.tap(240, 131);
		assertEquals(World.RWindow.LANDING, World.w.window);
		assertEquals("Ada", World.w.CurrentPlayer().name);
		// (245,40) on Home opens Change Player, and (240,242) there opens Add Player. From there,
		// (77,22) now goes back to Change Player because a player exists.
		Start.tap(245, 40);
		Start.tap(240, 242);
		Start.tap(77, 22);
		assertEquals(World.RWindow.CHANGEUSER, World.w.window);
		Start.tap(240, 242);
		// A player added from Change Player returns there and becomes current, at index 1.
		addPlayer("Bo");
		assertEquals(World.RWindow.CHANGEUSER, World.w.window);
		assertEquals(1, World.w.currentPlayer);
	}

	@Test
	public void changePlayerWrapsSelectsAddsAndDeletes() {
		home();
		Start.tap(245, 40);
		for (String name : new String[] { "Bo", "Cy" }) {
			Start.tap(240, 242);
			addPlayer(name);
		}
		// (452,140) and (27,140) are the right and left arrows. Right from the last of three
		// players wraps to 0, and left from 0 wraps to 2.
		Start.tap(452, 140);
		assertEquals(0, World.w.currentPlayer);
		Start.tap(27, 140);
		assertEquals(2, World.w.currentPlayer);
		// One frame is needed before the shown name follows the selection.
		Start.step(20);
		assertEquals("Cy", Runway.playingView.changeUser_TextView.getText().toString());
		// (400,60) deletes the current player. Three players become two, and the selection goes to
		// index 0.
		Start.tap(400, 60);
		assertEquals(2, World.w.players.size());
		assertEquals(0, World.w.currentPlayer);
		// Tapping the name at (240,140) picks that player and returns Home.
		Start.tap(240, 140);
		assertEquals(World.RWindow.LANDING, World.w.window);
		Start.tap(245, 40);
		// Deleting both remaining players leaves none, and the next frame sends the app to Add
		// Player.
		Start.tap(400, 60);
		Start.tap(400, 60);
		Start.step(20);
		assertEquals(World.RWindow.ADDUSER, World.w.window);
	}

	@Test
	public void homeOpensCitiesChangePlayerHighScoresAndSettings() {
		home();
		Start.tap(240, 160);
		assertEquals(World.RWindow.CITIES, World.w.window);
		// (40,40) on Cities and (240,140) on Change Player each return Home, so the following tap
		// lands on Home again. The same holds for (40,30) on High Scores before Settings.
		Start.tap(40, 40);
		Start.tap(245, 40);
		assertEquals(World.RWindow.CHANGEUSER, World.w.window);
		Start.tap(240, 140);
		Start.tap(50, 50);
		assertEquals(World.RWindow.HIGHSCORES, World.w.window);
		assertEquals(View.VISIBLE, Runway.playingView.highScores_spinnerCity.getVisibility());
		Start.tap(40, 30);
		Start.tap(300, 280);
		assertEquals(World.RWindow.SETTINGS, World.w.window);
	}

	@Test
	public void settingsSetDifficultyMusicAndSoundAndMarkTheChoice() {
		home();
		Start.tap(300, 280);
		// The dark pixel marks the chosen option. At start the first difficulty row (y 99) is dark
		// and the second (y 125) is not.
		int dark = pixel(328, 99);
		assertTrue(pixel(328, 125) != dark);
		// Rows at y 99, 125 and 151 pick difficulty 0, 1 and 2, and the dark mark moves to the
		// tapped row.
		Start.tap(328, 151);
		assertEquals(2, World.w.difficulty);
		assertEquals(dark, pixel(328, 151));
		assertTrue(pixel(328, 99) != dark);
		Start.tap(328, 125);
		assertEquals(1, World.w.difficulty);
		// For music (y 202) and sound (y 232), x 394 turns the option off and x 328 turns it on,
		// and the chosen column is drawn dark.
		Start.tap(394, 202);
		Start.tap(394, 232);
		assertFalse(World.w.settingsMusic);
		assertFalse(World.w.settingsSound);
		assertEquals(dark, pixel(394, 232));
		Start.tap(328, 202);
		Start.tap(328, 232);
		assertTrue(World.w.settingsMusic && World.w.settingsSound);
		Start.tap(50, 50);
		assertEquals(World.RWindow.LANDING, World.w.window);
	}

	@Test
	public void citiesOpenByBestDayAndStartAGameThere() {
		home();
		Start.tap(240, 160);
		// At best day 0 the second city slot is netted. Tapping it shows San Francisco's locked
		// message, and a second tap clears it and stays on Cities.
		assertEquals(NET, pixel(198, 93));
		Start.tap(245, 125);
		assertEquals(World.City.SANFRANCISCO, World.w.whichDisabledCityScreen);
		Start.tap(245, 125);
		assertEquals(World.City.NONE, World.w.whichDisabledCityScreen);
		assertEquals(World.RWindow.CITIES, World.w.window);
		World.w.CurrentPlayer().topday = 70;
		// (450,175) and (42,175) page forward and back. At best day 70, page two shows Sydney's
		// slot (near 198,93) open while Tokyo's (near 310,93) is still netted.
		Start.tap(450, 175);
		assertEquals(1, World.w.whichCityPage);
		assertEquals(NET, pixel(310, 93));
		assertTrue(pixel(198, 93) != NET);
		Start.tap(42, 175);
		assertEquals(0, World.w.whichCityPage);
		Start.tap(450, 175);
		Start.tap(245, 125);
		// Starting Sydney builds its airport with four airstrips and two cargo depots, starts the
		// music and shows the banner.
		assertEquals(World.RWindow.GAME, World.w.window);
		assertEquals(World.City.SYDNEY, World.w.city);
		assertEquals(4, World.w.airstrips.size());
		assertEquals(2, Depot.num(World.w.depots, Depot.DepotType.CARGO));
		assertTrue(World.w.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, Runway.adView.getVisibility());
	}

	@Test
	public void aCirclingPlaneDraggedOntoARunwayLandsAndWaits() {
		playHonolulu(false);
		// With seed 1, after 2 s the first plane is circling, waiting to land, with fuel already
		// below 950.
		Start.step(2000);
		Plane p = World.w.planes.get(0);
		assertEquals(PlaneState.WAITINGTOLAND, p.state);
		assertTrue(p.fuelLeft < 950);
		// The drag starts 20 units off the plane's centre yet still picks it, and it ends on the
		// runway at (59,130). The plane flies in and ends idle near (59,192).
		Start.drag(p.x + 20, p.y + 20, 59, 130);
		assertEquals(PlaneState.FLYINGTORUNWAY, p.state);
		stepUntil(() -> p.state == PlaneState.TARMACIDLE, 8000);
		assertEquals(59, p.x, 0.5);
		assertEquals(192, p.y, 2);
	}

	@Test
	public void aPathToAGateUnloadsThenADepotServesTheNextNeed() {
		playHonolulu(false);
		World.w.planes.clear();
		Plane p = onTarmac(150, 230, Plane.Need.UNLOAD);
		Runway.r = new Random(3);
		// The path runs down to the gate near (39,300). The plane parks at (39,291), unloads, and
		// comes back idle needing fuel, and the action-done sound plays.
		Start.drag(150, 230, 40, 250, 39, 300);
		assertEquals(PlaneState.TAXI, p.state);
		stepUntil(() -> p.state == PlaneState.GATEUNLOADING, 8000);
		assertEquals(39, p.x, 0);
		assertEquals(291, p.y, 0);
		stepUntil(() -> p.state == PlaneState.TARMACIDLE, 8000);
		assertEquals(Plane.Need.FUEL, p.need);
		assertTrue(shadowOf(World.soundPool).wasResourcePlayed(R.raw.actiondone));
		// From the gate the path goes across to the fuel depot at the top right. Fuelling leaves
		// the plane idle again, now needing passengers.
		Start.drag(39, 291, 300, 250, 457, 104);
		stepUntil(() -> p.state == PlaneState.FUELINPROGRESS, 12000);
		stepUntil(() -> p.state == PlaneState.TARMACIDLE, 8000);
		assertEquals(Plane.Need.PASSENGERS, p.need);
	}

	@Test
	public void aDepartingPlaneDraggedOntoARunwayTakesOffAndScores() {
		playHonolulu(false);
		World.w.planes.clear();
		Plane p = onTarmac(150, 240, Plane.Need.DEPART);
		// A short drag from the departing plane onto the runway above starts a taxi. Once the
		// plane leaves the list, the score equals its points and the score sound has played.
		Start.drag(150, 240, 146, 200);
		assertEquals(PlaneState.TAXI, p.state);
		stepUntil(() -> !World.w.planes.contains(p), 15000);
		assertEquals(p.numPoints, World.w.score);
		assertTrue(shadowOf(World.soundPool).wasResourcePlayed(R.raw.score));
	}

	@Test
	public void planeOutOfFuelFallsCostsAnIncidentAndVibratesWithSoundOff() {
		playHonolulu(false);
		// With sound off the crash is checked through the vibrator, which must have been asked for
		// 500 ms.
		World.w.settingsSound = false;
		Start.step(40);
		Plane p = World.w.planes.get(0);
		// An empty tank makes the plane fall within 3 s and costs one of the three incidents.
		p.fuelLeft = 0;
		stepUntil(() -> p.state == PlaneState.FIRE_HORIZON, 3000);
		assertEquals(2, World.w.numIncidentsRemaining);
		Vibrator vibrator = (Vibrator) Runway.context.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void groundCollisionsCostIncidentsAndTheLastEndsTheGame() {
		playHonolulu(false);
		World.w.planes.clear();
		World.w.score = 5;
		// Two idle planes 5 units apart collide on the next step. Both burn, and the pair costs
		// one incident.
		Plane a = onTarmac(150, 230, Plane.Need.UNLOAD);
		Plane b = onTarmac(155, 230, Plane.Need.UNLOAD);
		Start.step(40);
		assertEquals(PlaneState.FIRE_GROUND, a.state);
		assertEquals(PlaneState.FIRE_GROUND, b.state);
		assertEquals(2, World.w.numIncidentsRemaining);
		// Two more touching pairs cost the last two incidents in one 60 ms stretch, which ends the
		// game. Best day and the top local score become 5, and the music player is released.
		onTarmac(350, 230, Plane.Need.UNLOAD);
		onTarmac(350, 235, Plane.Need.UNLOAD);
		onTarmac(350, 290, Plane.Need.DEPART);
		onTarmac(355, 290, Plane.Need.DEPART);
		Start.step(60);
		assertEquals(World.GameState.OVER, World.w.gameState);
		assertEquals(5, World.w.CurrentPlayer().topday);
		assertEquals(5, World.w.localHighScores.get(0).score);
		assertNull(World.w.mediaPlayer);
	}

	@Test
	public void pauseCornerAndTheSystemPauseTheGameAndGoOrBackLeaveIt() {
		playHonolulu(false);
		Start.step(100);
		// (460,15) is the pause corner. On the pause screen, (324,196) resumes and (106,196) quits
		// to Cities.
		Start.tap(460, 15);
		assertEquals(World.GameState.PAUSED, World.w.gameState);
		assertFalse(World.w.mediaPlayer.isPlaying());
		Start.tap(324, 196);
		assertEquals(World.GameState.INPROGRESS, World.w.gameState);
		assertTrue(World.w.mediaPlayer.isPlaying());
		// The activity's own pause also pauses the game. After the activity resumes, the pause
		// screen is still up, so its quit button works.
		Start.controller.pause();
		assertEquals(World.GameState.PAUSED, World.w.gameState);
		Start.controller.resume();
		// Quitting records the day's score: best day becomes 12 and the music player is released.
		World.w.score = 12;
		Start.tap(106, 196);
		assertEquals(World.RWindow.CITIES, World.w.window);
		assertEquals(12, World.w.CurrentPlayer().topday);
		assertNull(World.w.mediaPlayer);
	}

	@Test
	public void aTutorialShowsOnceAtItsMomentAndOkResumes() {
		playHonolulu(true);
		// With tutorials unseen, tutorial 0 appears within 8 s and pauses the music. OK at
		// (397,249) resumes play, and the tutorial does not come back in the next second.
		stepUntil(() -> World.w.gameState == World.GameState.TUTORIAL, 8000);
		assertEquals(0, World.w.whichTutorial);
		assertFalse(World.w.mediaPlayer.isPlaying());
		Start.tap(397, 249);
		assertEquals(World.GameState.INPROGRESS, World.w.gameState);
		Start.step(1000);
		assertEquals(World.GameState.INPROGRESS, World.w.gameState);
	}

	/**
	 * Reads the high-score table as "name score" strings. Each row's first child is a nested table
	 * whose first child holds the name, and the row's second child holds the score.
	 */
	static String[] table() {
		TableLayout t = Runway.playingView.highScores_tableLayout;
		String[] rows = new String[t.getChildCount()];
		for (int i = 0; i < rows.length; i++) {
			TableRow row = (TableRow) t.getChildAt(i);
			rows[i] = ((TextView) ((TableLayout) row.getChildAt(0)).getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
		}
		return rows;
	}

	/**
	 * Waits at most 200 rounds for the view to report the table filled. Each round takes a real 20
	 * ms sleep and a 20 ms app step, so the table can fill whether it waits on wall-clock time or
	 * on the looper.
	 */
	static void awaitTable() throws InterruptedException {
		for (int i = 0; i < 200 && !Runway.playingView.highScoresScrollViewFilled; i++) {
			Thread.sleep(20);
			Start.step(20);
		}
		assertTrue(Runway.playingView.highScoresScrollViewFilled);
	}

	@Test
	public void localHighScoresListThisCityAndDifficultyBestFirst() throws Exception {
		home();
		// Four scores across two cities and two difficulties, sorted best first before the screen
		// reads them.
		World.w.localHighScores.add(new Score("Ada", "Honolulu", 5, 0));
		World.w.localHighScores.add(new Score("Bo", "Honolulu", 9, 0));
		World.w.localHighScores.add(new Score("Cy", "Geneva", 20, 0));
		World.w.localHighScores.add(new Score("Di", "Honolulu", 8, 1));
		World.w.sortScores(World.w.localHighScores);
		// Stage index 1 picks the local list.
		Runway.playingView.highScores_spinnerStage.setSelection(1);
		Start.step(40);
		Start.tap(50, 50);
		awaitTable();
		// Only Honolulu's difficulty-0 scores show, best first. Geneva's 20 and the difficulty-1
		// score are left out.
		assertEquals("[Bo 9, Ada 5]", Arrays.toString(table()));
		// Switching to difficulty 1 leaves only Di's 8.
		Runway.playingView.highScores_spinnerDifficulty.setSelection(1);
		Start.step(40);
		awaitTable();
		assertEquals("[Di 8]", Arrays.toString(table()));
		Start.tap(40, 30);
		assertEquals(World.RWindow.LANDING, World.w.window);
	}

	@Test
	public void aGlobalFetchStillRunningWhenLocalIsPickedNeverReachesTheTable() throws Exception {
		// Accepted sockets are held open and never answered, so the global fetch hangs until the
		// test chooses to reply.
		List<Socket> held = new ArrayList<Socket>();
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			// Pointing the HTTP proxy at the local socket sends the app's HTTP requests there.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + slow.getLocalPort());
			Thread accept = new Thread(() -> {
				try {
					for (;;) {
						Socket s = slow.accept();
						synchronized (held) { held.add(s); }
					}
				} catch (IOException e) {
				}
			});
			accept.setDaemon(true);
			accept.start();
			home();
			World.w.localHighScores.add(new Score("Bo", "Honolulu", 9, 0));
			Start.tap(50, 50);
			// Waits up to 2 s for the fetch to connect, so it is surely running when Local is
			// picked.
			for (int i = 0; i < 100 && held.isEmpty(); i++)
				Thread.sleep(20);
			Runway.playingView.highScores_spinnerStage.setSelection(1);
			Start.step(40);
			awaitTable();
			synchronized (held) {
				for (Socket s : held) {
					// Only now is the hung fetch answered with one score. The next second of steps
					// gives it time to land, and the table must still show just the local score.
					s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<n>Zed\n<s>99\n".getBytes("UTF-8"));
					s.close();
				}
			}
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				Start.step(20);
			}
			assertEquals("[Bo 9]", Arrays.toString(table()));
		} finally {
			// Clearing the proxy lets later tests in the same JVM connect directly again.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void theWorldIsSavedWhenAPlaneArrivesAndRestoredAtTheNextLaunch() {
		playHonolulu(false);
		World.w.difficulty = 2;
		// Difficulty 2 is set, then the test waits for a second plane. The relaunch must find the
		// same player, difficulty and game window, and the first plane within a unit of where it
		// was.
		stepUntil(() -> World.w.planes.size() == 2, 20000);
		Plane first = World.w.planes.get(0);
		Start.launch();
		assertEquals("Ada", World.w.CurrentPlayer().name);
		assertEquals(2, World.w.difficulty);
		assertEquals(World.RWindow.GAME, World.w.window);
		assertTrue(World.w.planes.size() >= 2);
		assertEquals(first.x, World.w.planes.get(0).x, 1);
		assertEquals(first.y, World.w.planes.get(0).y, 1);
		assertTrue(World.w.mediaPlayer.isPlaying());
	}

	@Test
	public void soundsPlayOnlyWithSoundOnAndMusicOnlyInTheGameWithMusicOn() {
		playHonolulu(false);
		// A tap at (240,300) in the game plays the touchdown sound while sound is on, and nothing
		// once it is off.
		Start.tap(240, 300);
		assertTrue(shadowOf(World.soundPool).wasResourcePlayed(R.raw.touchdown));
		assertTrue(World.w.mediaPlayer.isPlaying());
		World.w.settingsSound = false;
		shadowOf(World.soundPool).clearPlayed();
		Start.tap(240, 300);
		assertFalse(shadowOf(World.soundPool).wasResourcePlayed(R.raw.touchdown));
		Start.tap(460, 15);
		Start.tap(106, 196);
		assertNull(World.w.mediaPlayer);
		// With music off, a new game starts with no music player at all.
		World.w.settingsMusic = false;
		Start.tap(127, 125);
		assertEquals(World.RWindow.GAME, World.w.window);
		assertNull(World.w.mediaPlayer);
	}

	@Test
	public void theBannerShowsOnlyInTheGameAndAsksForAnAdAtLaunchAndEachResume() {
		Start.launch();
		// Launch logs two failed ad requests, and a pause and resume logs one more. The banner
		// stays hidden outside the game.
		assertEquals(2, ShadowLog.getLogsForTag("Runway").stream().filter(l -> l.msg.equals("onFailedToReceiveAd")).count());
		Start.controller.pause().resume();
		assertEquals(3, ShadowLog.getLogsForTag("Runway").stream().filter(l -> l.msg.equals("onFailedToReceiveAd")).count());
		Start.step(40);
		addPlayer("Ada");
		assertEquals(View.INVISIBLE, Runway.adView.getVisibility());
		Start.tap(240, 160);
		Start.tap(127, 125);
		assertEquals(View.VISIBLE, Runway.adView.getVisibility());
		Start.tap(460, 15);
		Start.tap(106, 196);
		assertEquals(View.INVISIBLE, Runway.adView.getVisibility());
	}
}
