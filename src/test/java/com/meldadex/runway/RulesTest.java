/*
 * Checks the rules under the jobs one at a time. It often sets World.w or a Plane directly and
 * calls update, run, taxi or resetNeed, rather than going through touches. rolls forces every
 * bounded nextInt to its lowest or highest value, so resetNeed's choices can be driven both ways.
 * Games start through JobsTest.playHonolulu or JobsTest.home.
 */
package com.meldadex.runway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meldadex.runway.Depot.DepotOrientation;
import com.meldadex.runway.Depot.DepotType;
import com.meldadex.runway.Plane.Need;
import com.meldadex.runway.Plane.PlaneState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The rules the jobs rest on, part by part. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	/** A Random whose nextInt always gives the bound less one when high, else 0. */
	static Random rolls(boolean high) {
		return new Random() {
			@Override
			public int nextInt(int bound) {
				return high ? bound - 1 : 0;
			}
		};
	}

	@Test
	public void aaptGivesEveryResourceTheIdRJavaHolds() throws Exception {
		// Every field of every nested class of R must appear in the aapt-built R.java with the
		// same hex id. The count of "=0x" entries must equal the field count, so neither side has
		// extra ids.
		String aapt = new String(Files.readAllBytes(Paths.get("target/aapt-r/R.java")), StandardCharsets.UTF_8);
		int ids = 0;
		for (Class<?> type : R.class.getClasses())
			for (Field f : type.getFields()) {
				assertTrue(f.getName(), aapt.contains(" " + f.getName() + "=0x" + Integer.toHexString(f.getInt(null)) + ";"));
				ids++;
			}
		assertEquals(ids, aapt.split("=0x").length - 1);
	}

	@Test
	public void depotsCountSushiAsFoodAndAnIndexPastTheEndFindsNothing() {
		List<Depot> depots = Arrays.asList(new Depot(DepotType.FUEL, DepotOrientation.Q3, 0, 0),
				new Depot(DepotType.SUSHI_1, DepotOrientation.Q3, 1, 0), new Depot(DepotType.FOOD, DepotOrientation.Q3, 2, 0),
				new Depot(DepotType.SUSHI_3, DepotOrientation.Q3, 3, 0));
		// SUSHI_1 and SUSHI_3 count as FOOD, but SUSHI_1 counts only itself. getDepot indexes
		// among the matches, so FOOD index 1 is depots[2] and index 2 is depots[3], while index 3
		// or -1 finds nothing.
		assertEquals(3, Depot.num(depots, DepotType.FOOD));
		assertEquals(1, Depot.num(depots, DepotType.SUSHI_1));
		assertEquals(0, Depot.num(depots, DepotType.CARGO));
		assertSame(depots.get(2), Depot.getDepot(depots, DepotType.FOOD, 1));
		assertSame(depots.get(3), Depot.getDepot(depots, DepotType.FOOD, 2));
		assertNull(Depot.getDepot(depots, DepotType.FOOD, 3));
		assertNull(Depot.getDepot(depots, DepotType.FUEL, -1));
	}

	@Test
	public void lookupBoxesAreClippedAtTheGridAndZeroOutsideEveryBox() {
		Start.launch();
		RLookup lookup = new RLookup();
		// A 20 x 20 box at (470,310) is clipped at the grid edge, so (479,319) reads 5. The box at
		// (-10,-10) reaches (10,10) but not (11,10). Points outside every box, or past the grid,
		// read 0.
		lookup.setBox(5, 470, 310, 20, 20);
		lookup.setBox(7, -10, -10, 20, 20);
		assertEquals(5, lookup.get(470, 310));
		assertEquals(5, lookup.get(479, 319));
		assertEquals(7, lookup.get(0, 0));
		assertEquals(7, lookup.get(10, 10));
		assertEquals(0, lookup.get(11, 10));
		assertEquals(0, lookup.get(469, 315));
		assertEquals(0, lookup.get(480, 315));
		assertEquals(0, lookup.get(475, 320));
	}

	@Test
	public void scoresSortBestFirst() {
		// Score's natural order is descending: 3, 9, 1, 9, 4 sort to 9, 9, 4, 3, 1.
		List<Score> scores = new ArrayList<Score>();
		for (int s : new int[] { 3, 9, 1, 9, 4 })
			scores.add(new Score("p" + s, "Dubai", s, 0));
		Collections.sort(scores);
		int[] sorted = scores.stream().mapToInt(s -> s.score).toArray();
		assertEquals("[9, 9, 4, 3, 1]", Arrays.toString(sorted));
	}

	@Test
	public void aTaxiPathSkipsPointsNearThePlaneKeepsPointsTenApartAndEndsAtTheTarget() {
		JobsTest.playHonolulu(false);
		World.w.planes.clear();
		Plane p = JobsTest.onTarmac(100, 250, Need.UNLOAD);
		ArrayList<Pos> drawn = new ArrayList<Pos>();
		drawn.add(new Pos(103, 250));
		drawn.add(new Pos(160, 250));
		// The first drawn point is only 3 units from the plane. Waypoints start between 10 and 20
		// units from the plane, stay at least 10 apart, and end near (114,319).
		p.taxi(drawn, PlaneState.GATEUNLOADING, 1);
		assertEquals(PlaneState.TAXI, p.state);
		Pos last = p;
		for (Pos w : p.p_waypoints) {
			assertTrue(Pos.dist(last, w) >= 10);
			last = w;
		}
		assertTrue(Pos.dist(p.p_waypoints.get(0), p) < 20);
		assertEquals(114, last.x, 10);
		assertEquals(319, last.y, 10);
		JobsTest.stepUntil(() -> p.state == PlaneState.GATEUNLOADING, 15000);
		// The plane parks at (114,291), short of the path's end, and starts unloading with a count
		// of about 150.
		assertEquals(114, p.x, 0);
		assertEquals(291, p.y, 0);
		assertEquals(150, p.countDown, 1);

		Depot fuel = World.w.depots.get(0);
		Plane q = JobsTest.onTarmac(400, 250, Need.FUEL);
		// An empty path with target FUELINPROGRESS still takes the plane to depot 0, where it
		// parks 40 units below the depot.
		q.taxi(new ArrayList<Pos>(), PlaneState.FUELINPROGRESS, 0);
		JobsTest.stepUntil(() -> q.state == PlaneState.FUELINPROGRESS, 15000);
		assertEquals(fuel.x, q.x, 0);
		assertEquals(fuel.y + 40, q.y, 0);
	}

	@Test
	public void aPathThatEntersAnOffLimitsBandEndsThereAndThePlaneStopsAtItsLastPoint() {
		JobsTest.playHonolulu(false);
		World.w.planes.clear();
		Plane p = JobsTest.onTarmac(200, 240, Need.UNLOAD);
		// The drag climbs to y 150, into an off-limits band, before heading for the gate. The
		// plane stops near (200,191), idle and still needing to unload.
		Start.drag(200, 240, 200, 150, 39, 300);
		JobsTest.stepUntil(() -> p.state == PlaneState.TARMACIDLE, 8000);
		assertEquals(200, p.x, 1);
		assertEquals(191, p.y, 4);
		assertEquals(Need.UNLOAD, p.need);
	}

	/**
	 * Sets the city and forced rolls, puts a fresh plane in the given service state, and calls
	 * resetNeed as if that service had just ended. It reads World.w, so a game must already be
	 * running.
	 */
	Plane finish(World.City city, PlaneState state, boolean high) {
		World.w.city = city;
		Runway.r = rolls(high);
		Plane p = JobsTest.onTarmac(200, 240, Need.UNLOAD);
		p.state = state;
		p.resetNeed(state);
		return p;
	}

	@Test
	public void finishingAServiceLeavesTheNextNeedByCity() {
		JobsTest.playHonolulu(false);
		// Low rolls in Hong Kong turn unloading into a repair need, while high rolls go straight
		// to loading passengers at the gate with a count of 150. Repair leads to fuel, and fuel to
		// passengers. In Tokyo, loading leads to food on low rolls and to departure on high ones.
		// Cargo leads to departure.
		Plane p = finish(World.City.HONGKONG, PlaneState.GATEUNLOADING, false);
		assertEquals(Need.REPAIR, p.need);
		assertEquals(PlaneState.TARMACIDLE, p.state);
		p = finish(World.City.HONGKONG, PlaneState.GATEUNLOADING, true);
		assertEquals(Need.PASSENGERS, p.need);
		assertEquals(PlaneState.GATELOADING, p.state);
		assertEquals(150, p.countDown);
		p = finish(World.City.HONOLULU, PlaneState.REPAIRINPROGRESS, false);
		assertEquals(Need.FUEL, p.need);
		p = finish(World.City.SYDNEY, PlaneState.FUELINPROGRESS, false);
		assertEquals(Need.PASSENGERS, p.need);
		assertEquals(PlaneState.TARMACIDLE, p.state);
		p = finish(World.City.TOKYO, PlaneState.GATELOADING, false);
		assertEquals(Need.FOOD, p.need);
		p = finish(World.City.TOKYO, PlaneState.GATELOADING, true);
		assertEquals(Need.DEPART, p.need);
		p = finish(World.City.SYDNEY, PlaneState.CARGOINPROGRESS, false);
		assertEquals(Need.DEPART, p.need);
	}

	@Test
	public void eachCityOpensAtItsScoreAndIsNettedBelowIt() {
		JobsTest.home();
		// page, button centre, net corner, score, city
		Object[][] cities = { { 0, 245, 125, 193, 88, 20, World.City.SANFRANCISCO }, { 0, 358, 125, 305, 88, 27, World.City.GENEVA },
				{ 0, 127, 220, 81, 188, 33, World.City.DUBAI }, { 0, 245, 264, 193, 188, 40, World.City.HONGKONG },
				{ 0, 358, 264, 305, 188, 50, World.City.NEWYORK }, { 1, 127, 125, 81, 88, 56, World.City.LONDON },
				{ 1, 245, 125, 193, 88, 70, World.City.SYDNEY }, { 1, 358, 125, 305, 88, 80, World.City.TOKYO } };
		// For each city the test tries one below its score and then the score itself. Below it,
		// the net colour shows 5 units inside the corner and a tap shows the locked message. At
		// the score, a tap starts that city.
		for (Object[] c : cities) {
			for (int score : new int[] { (Integer) c[5] - 1, (Integer) c[5] }) {
				World.w.setWindow(World.RWindow.CITIES);
				World.w.CurrentPlayer().topday = score;
				if ((Integer) c[0] == 1)
					Start.tap(450, 175);
				boolean locked = score < (Integer) c[5];
				assertEquals(c[6] + " at " + score, locked, JobsTest.pixel((Integer) c[3] + 5, (Integer) c[4] + 5) == JobsTest.NET);
				Start.tap((Integer) c[1], (Integer) c[2]);
				assertEquals(c[6] + " at " + score, locked ? World.RWindow.CITIES : World.RWindow.GAME, World.w.window);
				assertEquals(c[6], locked ? World.w.whichDisabledCityScreen : World.w.city);
				// Cleared so the next locked tap is judged from none.
				World.w.whichDisabledCityScreen = World.City.NONE;
			}
		}
	}

	@Test
	public void gameOverKeepsTheBestDayOnlyWhenBeatenAndAddsTheLocalScore() {
		JobsTest.playHonolulu(false);
		// With no incidents left, one update ends the game. A score equal to best day 6 does not
		// count as new, yet a local score is still saved.
		World.w.CurrentPlayer().topday = 6;
		World.w.score = 6;
		World.w.numIncidentsRemaining = 0;
		World.w.update();
		assertEquals(World.GameState.OVER, World.w.gameState);
		assertFalse(World.w.newHighScore);
		assertEquals(6, World.w.CurrentPlayer().topday);
		// A second game scoring 9 beats the best. Two local scores now exist, and Honolulu's 9 is
		// first.
		World.w.newGame();
		World.w.score = 9;
		World.w.numIncidentsRemaining = 0;
		World.w.update();
		assertTrue(World.w.newHighScore);
		assertEquals(9, World.w.CurrentPlayer().topday);
		assertEquals(2, World.w.localHighScores.size());
		assertEquals(9, World.w.localHighScores.get(0).score);
		assertEquals("Honolulu", World.w.localHighScores.get(0).city);
	}

	@Test
	public void aCollisionCostsOneIncidentWhileThePlanesBurnAndFlyingPlanesNeverCollide() {
		JobsTest.playHonolulu(false);
		World.w.planes.clear();
		// A plane waiting to land over an idle one does not collide, so no incident is charged.
		Plane over = JobsTest.onTarmac(300, 250, Need.UNLOAD);
		over.state = PlaneState.WAITINGTOLAND;
		JobsTest.onTarmac(300, 250, Need.UNLOAD);
		World.w.update();
		assertEquals(3, World.w.numIncidentsRemaining);
		// A third plane 5 units away collides. Twenty updates while the planes burn charge only
		// one more incident.
		JobsTest.onTarmac(300, 255, Need.UNLOAD);
		for (int i = 0; i < 20; i++)
			World.w.update();
		assertEquals(2, World.w.numIncidentsRemaining);
	}

	@Test
	public void twoIncidentsInOneTicWithOneLeftStillEndTheGame() {
		JobsTest.playHonolulu(false);
		World.w.planes.clear();
		// Two pairs collide in the same update with one incident left, and the game is over after
		// the second update.
		World.w.numIncidentsRemaining = 1;
		JobsTest.onTarmac(150, 230, Need.UNLOAD);
		JobsTest.onTarmac(150, 235, Need.UNLOAD);
		JobsTest.onTarmac(350, 230, Need.UNLOAD);
		JobsTest.onTarmac(350, 235, Need.UNLOAD);
		World.w.update();
		World.w.update();
		assertEquals(World.GameState.OVER, World.w.gameState);
	}

	@Test
	public void theLoopCatchesUpAtMostThreeUpdatesAndDropsGapsOf100Ms() {
		JobsTest.playHonolulu(false);
		// Starting from accum 0, a 99 ms gap runs three updates and leaves 19. A 100 ms gap then
		// runs none and leaves accum unchanged.
		World.w.accum = 0;
		int tics = World.w.ticsElapsed;
		ShadowSystemClock.advanceBy(Duration.ofMillis(99));
		World.w.run();
		assertEquals(tics + 3, World.w.ticsElapsed);
		assertEquals(19, World.w.accum);
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		World.w.run();
		assertEquals(tics + 3, World.w.ticsElapsed);
		assertEquals(19, World.w.accum);
	}

	@Test
	public void theFuelWarningSoundsOnlyBelow200OnMultiplesOf25() {
		JobsTest.playHonolulu(false);
		Start.step(40);
		Plane p = World.w.planes.get(0);
		// Fuel 225 is a multiple of 25 but not below 200, so there is no warning. 175 is both, so
		// the warning sounds.
		p.fuelLeft = 225;
		World.w.update();
		assertFalse(shadowOf(World.soundPool).wasResourcePlayed(R.raw.fuelwarning));
		p.fuelLeft = 175;
		World.w.update();
		assertTrue(shadowOf(World.soundPool).wasResourcePlayed(R.raw.fuelwarning));
	}

	@Test
	public void aFoodNeedShowsTheSushiTutorialInTokyoOnly() {
		JobsTest.playHonolulu(true);
		World.w.planes.clear();
		// Tutorials 0 and 1 are marked seen, so a food need in Honolulu brings up tutorial 4. The
		// game is set back to in progress, and in Tokyo the same need brings up 9.
		for (int i = 0; i < 2; i++)
			World.w.CurrentPlayer().tutorialsSeen.set(i, 1);
		JobsTest.onTarmac(300, 250, Need.FOOD);
		World.w.update();
		assertEquals(4, World.w.whichTutorial);
		World.w.gameState = World.GameState.INPROGRESS;
		World.w.city = World.City.TOKYO;
		World.w.update();
		assertEquals(9, World.w.whichTutorial);
	}
}
