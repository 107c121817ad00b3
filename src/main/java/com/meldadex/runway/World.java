/*
 * Holds the game's global state in one shared instance and drives play. run() reposts itself on
 * Runway.handler every 20 ms, redraws the playing view and turns elapsed time into fixed 20 ms
 * update() steps. update() ends the game when incidents run out, spawns planes, removes dead ones,
 * raises tutorials, advances each plane and turns ground contacts into fires. newGame() builds the
 * chosen city's layout first, and setWindow() switches screens and the ad view's visibility. Much
 * of the code reaches the instance through the static w field, so w must point at this World
 * before newGame, run or update are used.
 */
package com.meldadex.runway;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** Singleton World that collects everything global to the game */
public class World implements Runnable,Serializable {
	/**
	 * Java serialization compares this value on reading, so changing it makes previously
	 * serialized World objects fail to load.
	 */
	private static final long serialVersionUID = 142L;

	public static final String VERSION = "runway_android_1_4_2";

	/** Tutorials */
	public static final int NUM_TUTORIALS = 10;

	/** Dimensions of entire game */
	public int width;
	public double scale;

	public static final int RUNWAY_WIDTH = 56;
	public static final int RUNWAY_HEIGHT = 111;
	public static final int GATE_WIDTH = 68;
	public static final int GATE_HEIGHT = 33;
	public static final int DEPOT_WIDTH = 41;

	/** Game timing and service durations */
	public static final int TICS_PER_SECOND = 50;
	public static final int PLANE_COLOR_ANIMATIONS_NUM_STEPS = 6;
	public static final int SMALL_PLANE_WIDTH = 40;
	public static final double FOOD_TIME = 2;
	public static final double FUEL_TIME = 3;
	public static final double GATE_PASSENGER_LOADING_TIME = 4;
	public static final double GATE_PASSENGER_UNLOADING_TIME = 3;
	public static final double REPAIR_TIME = 4;
	public static final double CARGO_TIME = 5;
	public static final double SUSHI1_TIME = 7;
	public static final double SUSHI2_TIME = 3;
	public static final double SUSHI3_TIME = .5;

	/** Singleton instance */
	public static World w = null;

	/** Current time step - incremented in update() */
	public int ticsElapsed;

	/** Lookup values */
	public static final int LOOKUP_INVALID = 0;
	public static final int LOOKUP_TARMAC = 1;
	public static final int LOOKUP_RUNWAY_START = 10;
	public static final int LOOKUP_GATE_START = 20;
	public static final int LOOKUP_REPAIR_START = 30;
	public static final int LOOKUP_FUEL_START = 40;
	public static final int LOOKUP_CARGO_START = 50;
	public static final int LOOKUP_FOOD_START = 60;
	public static final int LOOKUP_PAUSE = 70;
	public static final int LOOKUP_PLANE_START = 71;

	/**
	 * newGame clears and refills these lists; update adds planes to, and removes dead planes from,
	 * the planes list.
	 */
	public List<Plane> planes = new ArrayList<Plane>();
	public List<Gate> gates = new ArrayList<Gate>();
	public List<Airstrip> airstrips = new ArrayList<Airstrip>();
	public List<Depot> depots = new ArrayList<Depot>();

	/** The currently selected plane */
	public Plane chosenPlane;
	
	/**
	 * currentPlayer is an index into players, so CurrentPlayer throws IndexOutOfBoundsException
	 * while players is empty or the index is past its end.
	 */
	public List<Player> players = new ArrayList<Player>();
	public int currentPlayer = 0;
	
	/**
	 * update reads 0, 1 and 2 as spawn-rate factors 0.4, 0.6 and 0.8; any other value leaves the
	 * rate unscaled.
	 */
	public int difficulty = 0;
	public boolean settingsMusic = true;
	public boolean settingsSound = true;
    public boolean settingsPostScores;
    public boolean settingsTutorials;
	public City city;
	
	/** Plays a sound effect, loading it on first use */
	public void playSound(Sound sound) {
		if (settingsSound) {
	        // The id returned by SoundPool.load is cached under the sound's ordinal, so each
	        // resource is loaded once; the load finishes asynchronously, so the very first play of
	        // a sound may be silent.
	        if (!soundPoolMap.containsKey(sound.ordinal())) {
			    // Only the six effect sounds are given a resource here; NONE and the city entries
			    // have no case.
			    switch (sound) {
			    case TOUCHDOWN: soundPoolMap.put(Sound.TOUCHDOWN.ordinal(),soundPool.load(Runway.context, R.raw.touchdown, 1)); break;
			    case TOUCHUP: soundPoolMap.put(Sound.TOUCHUP.ordinal(),soundPool.load(Runway.context, R.raw.touchup, 1)); break;
			    case ACTIONDONE: soundPoolMap.put(Sound.ACTIONDONE.ordinal(),soundPool.load(Runway.context, R.raw.actiondone, 1)); break;
			    case FUELWARNING: soundPoolMap.put(Sound.FUELWARNING.ordinal(),soundPool.load(Runway.context, R.raw.fuelwarning, 1)); break;
			    case INCIDENT: soundPoolMap.put(Sound.INCIDENT.ordinal(),soundPool.load(Runway.context, R.raw.incident, 1)); break;
			    case SCORE: soundPoolMap.put(Sound.SCORE.ordinal(),soundPool.load(Runway.context, R.raw.score, 1)); break;
				default: break;
				}
	        }
	        // Volume follows the music stream's current level as a fraction of its maximum, e.g.
	        // level 6 of 15 plays at 0.4 on both channels.
	        AudioManager mgr = (AudioManager)Runway.context.getSystemService(Context.AUDIO_SERVICE);
	        float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        float volume = streamVolumeCurrent / streamVolumeMax;
	        // Arguments after the volumes are priority 1, loop count 0 (play once) and normal rate
	        // 1f.
	        soundPool.play(soundPoolMap.get(sound.ordinal()), volume, volume, 1, 0, 1f);
			if (Sound.INCIDENT == sound) Runway.vibrator.vibrate(500L);
		}
	}
	public void vibrate() {
		Runway.vibrator.vibrate(500L);
	}
	/**
	 * Transient, so a deserialized World starts with no player; continueMusic then rebuilds one
	 * through startMusic.
	 */
	public transient MediaPlayer mediaPlayer;
	/**
	 * Static and recreated by every World constructor, which also drops all cached sound ids.
	 */
	public static transient SoundPool soundPool;
	public static transient HashMap<Integer, Integer> soundPoolMap;
	
	public City whichDisabledCityScreen = City.NONE; 
	public int whichTutorial;
	public int numTruckTaps = 0;
	
	/** Score */
	public int score;
	/**
	 * Set at game over only when the score strictly beats the player's topday, so a tie does not
	 * count.
	 */
	public boolean newHighScore;
	/**
	 * Kept ordered by Score's natural ordering, re-sorted after each game's score is appended.
	 */
	public ArrayList<Score> localHighScores = new ArrayList<Score>();
	/**
	 * newGame sets this to 3; each tic's collision check takes off at most one per burning pair
	 * that was not already on fire.
	 */
	public int numIncidentsRemaining;
	
	public GameState gameState;

	/** Page of the buttons on the city screen */
	public int whichCityPage = 0;

	/** Currently shown window */
	public RWindow window = RWindow.LANDING;

    public World() {
        // The pool plays at most two effects at once on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
    	soundPoolMap = new HashMap<Integer,Integer>();
    }
	
	/** Display name of a city */
	public static String index2City(City chosenCityI) {
		// NONE and any unnamed value yield the empty string, which then appears as-is in reported
		// events.
		String s = "";
		switch (chosenCityI) {
		case HONOLULU: s = "Honolulu"; break;
		case SANFRANCISCO: s = "San Francisco"; break;
		case GENEVA: s = "Geneva"; break;
		case DUBAI: s = "Dubai"; break;
		case HONGKONG: s = "Hong Kong"; break;
		case NEWYORK: s = "New York"; break;
		case LONDON: s = "London"; break;
		case SYDNEY: s = "Sydney"; break;
		case TOKYO: s = "Tokyo"; break;
		default: break;
		}
		return s;
	}
		
	public enum City {
		NONE,HONOLULU,SANFRANCISCO,GENEVA,DUBAI,HONGKONG,NEWYORK,LONDON,SYDNEY,TOKYO;
	}

	/** During the game, combines with whichTutorial to pop up the view */
	public enum GameState {
		/**
		 * update only advances in INPROGRESS; showTutorial sets TUTORIAL, pause sets PAUSED and
		 * update sets OVER.
		 */
		INPROGRESS,
		PAUSED,
		OVER,
		TUTORIAL;
	}

	public enum RWindow {
		LANDING,CHANGEUSER,CITIES,GAME,ADDUSER,SETTINGS,HIGHSCORES;
	}

	/**
	 * playSound loads resources only for the six effects from TOUCHDOWN through SCORE.
	 */
	public enum Sound {
		NONE,TOUCHDOWN,TOUCHUP,ACTIONDONE,FUELWARNING,INCIDENT,SCORE,HONOLULU,SANFRANCISCO,GENEVA,DUBAI,HONGKONG,NEWYORK,LONDON,SYDNEY,TOKYO;
	}

	public enum AddUserButton {
		NONE,OK,CANCEL;
	}

	public enum ChangeUserButton {
		NONE,NEWPLAYER,SELECTPLAYER,PREVPLAYER,NEXTPLAYER,DELETEPLAYER;
	}

	/**
	 * Lists the City constants in the same order, NONE included, followed by the navigation
	 * buttons.
	 */
	public enum CitiesButton {
		NONE,HONOLULU,SANFRANCISCO,GENEVA,DUBAI,HONGKONG,NEWYORK,LONDON,SYDNEY,TOKYO,BACK,NEXTPAGE,PREVPAGE;
	}

	public enum HighScoresButton {
		NONE,BACK;
	}

	public enum HomeButton {
		NONE,PLAY,CHANGEUSER,HIGHSCORES,SETTINGS,TRUCK;
	}

	public enum PausedOverButton {
		NONE,BACK,GO;
	}

	public enum SettingsButton {
		NONE,DIFFICULTY_EASY,DIFFICULTY_MEDIUM,DIFFICULTY_HARD,MUSIC_ON,MUSIC_OFF,SOUND_ON,SOUND_OFF,BACK;
	}

	public enum TutorialButton {
		NONE,OK;
	}

    public void setWindow(RWindow newWindow) {
    	// The ad view is visible only on the GAME window; entering CITIES also resets the city
    	// list to its first page. Runway.adView must already exist.
    	switch (newWindow) {
    	case CITIES  : whichCityPage = 0; Runway.adView.setVisibility(View.INVISIBLE); break;
    	case GAME    : Runway.adView.setVisibility(View.VISIBLE); break;
    	default      : Runway.adView.setVisibility(View.INVISIBLE); break;
    	}
    	window = newWindow;
    }
	
	public Player CurrentPlayer() {
		return players.get(currentPlayer);
	}
    
	/** Create a new game */
	public void newGame() {
		// Clearing first lets a replay rebuild the layout without leftovers from the previous
		// game.
		planes.clear();
		gates.clear();
		airstrips.clear();
		depots.clear();
		
		// city must be set, since switching on a null enum throws NullPointerException. Several
		// depots are placed from w.width, e.g. a width of 480 passes 437 for the fuel depot.
		switch (city) {
		case HONOLULU: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
		} break;
		case SANFRANCISCO: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
        } break;
		case GENEVA: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
			depots.add(new Depot(Depot.DepotType.FOOD, Depot.DepotOrientation.Q2,w.width-43, 224));
        } break;
		case DUBAI: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
			depots.add(new Depot(Depot.DepotType.FOOD, Depot.DepotOrientation.Q2,w.width-43, 224));
        } break;
		case HONGKONG: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
			depots.add(new Depot(Depot.DepotType.FOOD, Depot.DepotOrientation.Q2,w.width-43, 224));
			depots.add(new Depot(Depot.DepotType.REPAIR, Depot.DepotOrientation.Q4,295, 84));
        } break;
		case NEWYORK: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(31));
			airstrips.add(new Airstrip(118));
			airstrips.add(new Airstrip(205));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
			depots.add(new Depot(Depot.DepotType.FOOD, Depot.DepotOrientation.Q2,w.width-43, 224));
			depots.add(new Depot(Depot.DepotType.REPAIR, Depot.DepotOrientation.Q4,295, 84));
        } break;
		case LONDON: {
			airstrips.add(new Airstrip(8));
			airstrips.add(new Airstrip(72));
			airstrips.add(new Airstrip(416));
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,235, 84));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q4,280, 84));
        } break;
		case SYDNEY: {
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			airstrips.add(new Airstrip(157));
			airstrips.add(new Airstrip(221));
			airstrips.add(new Airstrip(285));
			airstrips.add(new Airstrip(349));
			depots.add(new Depot(Depot.DepotType.FUEL, Depot.DepotOrientation.Q3,w.width-43, 84));
			depots.add(new Depot(Depot.DepotType.CARGO, Depot.DepotOrientation.Q4,1, 83));
			depots.add(new Depot(Depot.DepotType.CARGO, Depot.DepotOrientation.Q3,105, 83));
        } break;
		case TOKYO: {
			airstrips.add(new Airstrip(97));
			airstrips.add(new Airstrip(258));
			airstrips.add(new Airstrip(416));
			gates.add(new Gate(5));
			gates.add(new Gate(80));
			depots.add(new Depot(Depot.DepotType.SUSHI_1, Depot.DepotOrientation.Q3,44, 83));
			depots.add(new Depot(Depot.DepotType.SUSHI_2, Depot.DepotOrientation.Q3,205, 83));
			depots.add(new Depot(Depot.DepotType.SUSHI_3, Depot.DepotOrientation.Q3,363, 83));
        } break;
		default: break;
		}

		// Reported before the counters reset, so the event carries the city just laid out.
		reportEvent("newGame/"+index2City(city));
		ticsElapsed = 0;
		gameState = GameState.INPROGRESS;
		score = 0;
		// Three ground incidents are allowed before update ends the game.
		numIncidentsRemaining = 3;
		startMusic();
    	// Switching to GAME last makes update start advancing only after the layout, counters and
    	// music are ready.
    	setWindow(RWindow.GAME);
	}

	/**
	 * Milliseconds of elapsed time not yet consumed by update steps.
	 */
	int accum = 0;
	/**
	 * Starts at 0, so the first delta is huge and is discarded by the range check in run.
	 */
	long lastRunTime = 0;

	@Override public void run() {
		Runway.playingView.invalidate();
		// Posting w keeps the loop going for as long as the handler runs it; each run schedules
		// the next.
		Runway.handler.postDelayed(w,20L);
		// 1000 / 50 gives a 20 ms step.
		long TIC = 1000/World.TICS_PER_SECOND;

		// Run at most a few updates per frame to catch up with elapsed time
		final int MAX_UPDATES = 3;
 	    long currentTime = SystemClock.uptimeMillis();
		int delta = (int)(currentTime-lastRunTime);
		lastRunTime = currentTime;
		// A negative or 100 ms-plus gap, e.g. after the app sat in the background, is dropped
		// instead of causing a burst of catch-up steps.
		if (delta >= 0 && delta < 100) accum += delta;
	    int numUpdates = 0;
		// Steps past the third are consumed without running. With accum 99 the loop passes 99, 79,
		// 59 and 39, runs update three times and keeps 19 ms.
		while (accum > TIC) {
			if (numUpdates<MAX_UPDATES) { update(); numUpdates++; }
			accum -= TIC;
		}
	}

	/** The heart beat of the game - move all the planes one time-step */
    public void update() {
    	// Updates are skipped whenever the game window is not shown or play is paused, over or on
    	// a tutorial.
    	if (window != RWindow.GAME || gameState != GameState.INPROGRESS) return;

    	/// Game over: record the score
    	if (numIncidentsRemaining<=0) {
    		// Reaching zero incidents, or passing it when two come in one tic, ends the game.
    		// Setting OVER makes later updates return at the top.
    		Player p = World.w.CurrentPlayer();
    		newHighScore = (score > p.topday);
			if (newHighScore) p.topday = score;
			String cityS =index2City(city);
			// The finished game is added to the local table and the table is re-sorted so it stays
			// ordered.
			Score s = new Score(p.name,cityS,score,difficulty);
			localHighScores.add(s);
			Collections.sort(localHighScores);
			reportEvent("gameOver/"+p.name+"/"+index2City(city)+"/"+difficulty+"/"+score);
    		// The player name and city are URL-encoded because they are free text; difficulty and
    		// score are plain numbers.
    		String event = "RunwayAndroid/ReportScore?name="+URLEncoder.encode(p.name);
    		event +=         "&city="+URLEncoder.encode(cityS);
    		event +=         "&difficulty="+difficulty;
    		event +=         "&score="+score;
    		event +=         "&version=142";
    		// The report is sent on a separate thread, so the game loop never waits on the
    		// network.
    		informMatrix(event);
            
    		w.stopMusic();

            // The rest of this call still runs, including spawning, plane updates and collision
            // checks; only later calls stop at the guard.
            gameState = GameState.OVER;
    	}

    	/// Add new planes as needed
    	boolean newPlane = false;
    	// An empty field gets a plane on the very next update, without waiting for the 115-tic
    	// check.
    	if (planes.size()<1) newPlane = true;
    	else {
    		double plane_rate = 0.3;
    		switch (city) {
    		case NONE         : plane_rate = 0.3; break;
    		case HONOLULU     : plane_rate = 0.2; break;
    		case SANFRANCISCO : plane_rate = 0.25; break;
    		case GENEVA       : plane_rate = 0.3; break;
    		case DUBAI        : plane_rate = 0.3; break;
    		case HONGKONG     : plane_rate = 0.3; break;
    		case NEWYORK      : plane_rate = 0.3; break;
    		case LONDON       : plane_rate = 0.3; break;
    		case SYDNEY       : plane_rate = 0.3; break;
    		case TOKYO        : plane_rate = 0.3; break;
    		}
    		// Above a score of 5 the city rate is replaced by a curve that grows with score: score
    		// 6 gives about 0.37 and score 100 about 0.65.
    		if (score>5) plane_rate = -1.95 + Math.pow(score+100,0.18);
    		// Medium difficulty, for example, turns 0.65 into 0.39.
    		switch (difficulty) {
    		case 0 : plane_rate *= .4; break;
    		case 1 : plane_rate *= .6 ; break;
    		case 2 : plane_rate *= .8 ; break;
    		}
    		// keep traffic coming while few planes are out
    		if (plane_rate<0.5 && planes.size()<=3) plane_rate = .7;
    		// A spawn is only tried on every 115th tic, 2.3 seconds at 50 tics per second, and
    		// then succeeds when Runway.rand01() falls below the rate.
    		if (ticsElapsed%115==0 && Runway.rand01() < plane_rate) newPlane = true;
    	}
    	if (newPlane) {
    		planes.add(new Plane());
    		// Progress is saved each time a plane is added.
    		Runway.save();
    	}
    	
		/// Clean up dead planes
    	for (int i=0; i<planes.size(); i++) {
    		Plane p = planes.get(i);
			if (p.dead) {
				if (chosenPlane == p) chosenPlane = null;
				planes.remove(i--);
			}
		}
    	
		for (Plane p:planes) {
			/// Show tutorials as needed
			Player player = CurrentPlayer();
			// A tutorialsSeen entry of 0 means unseen; showTutorial marks it 1 so it is not raised
			// again. The loop keeps updating planes for the rest of this tic even after a tutorial
			// pauses play.
			if (player.tutorialsSeen.get(0)==0 && p.fuelLeft<800) showTutorial(0);
			if (player.tutorialsSeen.get(1)==0 && p.fuelLeft<200) showTutorial(1);
			if (player.tutorialsSeen.get(2)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.UNLOAD) showTutorial(2);
			if (player.tutorialsSeen.get(3)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.REPAIR) showTutorial(3);
			// The food tutorial has two forms: entry 4 outside Tokyo and entry 9 in Tokyo, where
			// the depots are SUSHI types.
			if (player.tutorialsSeen.get(4)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.FOOD && City.TOKYO != city) showTutorial(4);
			if (player.tutorialsSeen.get(5)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.FUEL) showTutorial(5);
			if (player.tutorialsSeen.get(6)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.DEPART) showTutorial(6);
			if (player.tutorialsSeen.get(7)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.PASSENGERS) showTutorial(7);
			if (player.tutorialsSeen.get(8)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.CARGO) showTutorial(8);
			if (player.tutorialsSeen.get(9)==0 && p.state==Plane.PlaneState.TARMACIDLE && p.need==Plane.Need.FOOD && City.TOKYO == city) showTutorial(9);

			// While a plane waits to land below 200 fuel, the warning sounds each time fuelLeft is
			// a multiple of 25, e.g. 175 and 150.
			if (p.state==Plane.PlaneState.WAITINGTOLAND && p.fuelLeft<200 && p.fuelLeft%25==0) playSound(Sound.FUELWARNING);
			p.update();
		}

    	for (int i=0; i<planes.size(); i++) {
    		Plane pI = planes.get(i);
    		// Airborne or falling planes are skipped, so only planes on the ground can collide;
    		// each pair with i below j is checked once.
    		if (pI.state == Plane.PlaneState.WAITINGTOLAND || pI.state == Plane.PlaneState.FLYINGTORUNWAY || pI.state == Plane.PlaneState.FLYINGAWAY || pI.state == Plane.PlaneState.FALLING || pI.state == Plane.PlaneState.FIRE_HORIZON) continue;
    		for (int j=i+1; j<planes.size(); j++) {
        		Plane pJ = planes.get(j);
        		if (pJ.state == Plane.PlaneState.WAITINGTOLAND || pJ.state == Plane.PlaneState.FLYINGTORUNWAY || pJ.state == Plane.PlaneState.FLYINGAWAY || pJ.state == Plane.PlaneState.FALLING || pJ.state == Plane.PlaneState.FIRE_HORIZON) continue;
        		// Two planes touching on the ground?
        		if (Pos.dist(pI,pJ)<13) {
        			boolean newAccident = false;
        			// A plane already burning on the ground does not set newAccident again, so one
        			// fire is counted once.
        			if (pI.state != Plane.PlaneState.FIRE_GROUND) { pI.state = Plane.PlaneState.FIRE_GROUND; pI.countDown = 100; newAccident = true; }
        			if (pJ.state != Plane.PlaneState.FIRE_GROUND) { pJ.state = Plane.PlaneState.FIRE_GROUND; pJ.countDown = 100; newAccident = true; }
        			if (newAccident) {
        				numIncidentsRemaining--;
        				playSound(Sound.INCIDENT);
        				// Leaving the inner loop ends pI's checks for this tic; the outer loop
        				// moves on to the next plane.
        				break;
        			}
        		}
    		}
    	}

    	// Counted only on tics that passed the guard, so paused time does not advance spawn
    	// timing.
    	ticsElapsed++;
    }


	/** Pause game and display the tutorial */
	public void showTutorial(int whichTutorialI) {
		Player player = CurrentPlayer();
		// One tutorial at a time: a second one met in the same tic stays unseen for a later tic.
		if (gameState == GameState.TUTORIAL) return;
		gameState = GameState.TUTORIAL;
		// Music pauses along with play, and the playing view's waypoints are cleared.
		World.w.pauseMusic();
		Runway.playingView.waypoints = null;
		whichTutorial = whichTutorialI;
		// The tutorial is marked seen as soon as it is shown.
		player.tutorialsSeen.set(whichTutorial,1);
	}
	
	public void sortScores(ArrayList<Score> localHighScoresI) {
		// Sorts the given list in place by Score's natural ordering.
		Collections.sort(localHighScoresI);
	}

	public void startMusic() {
		if (settingsMusic) {
			int resourceID = -1;
    		switch (city) {
    		case HONOLULU     : resourceID = R.raw.honolulu; break;
			case SANFRANCISCO : resourceID = R.raw.sanfrancisco; break;
			case GENEVA       : resourceID = R.raw.geneva; break;
			case DUBAI        : resourceID = R.raw.dubai; break;
			case HONGKONG     : resourceID = R.raw.hongkong; break;
	    	case NEWYORK      : resourceID = R.raw.newyork; break;
	    	case LONDON       : resourceID = R.raw.london; break;
	    	case SYDNEY       : resourceID = R.raw.sydney; break;
	    	case TOKYO        : resourceID = R.raw.tokyo; break;
	    	default           : break;
    		}
			// The old player is released first so tracks never overlap and its native resources
			// are freed.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = MediaPlayer.create(Runway.context, resourceID);
			mediaPlayer.start();
			// Looping is switched on after start, so the city track repeats until stopMusic or
			// pause.
			mediaPlayer.setLooping(true);
		}
	}
	
	public void stopMusic() {
		if (mediaPlayer != null) {
			// Setting the field to null after release makes continueMusic build a new player
			// rather than restart the released one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void pauseMusic() {
		// Acts on w, not this, and only while music is enabled.
		if (w.settingsMusic && w.mediaPlayer != null) w.mediaPlayer.pause();
	}
	
	public void continueMusic() {
		if (w.settingsMusic) {
			// Resumes a paused player, or builds a new one when none exists.
			if (w.mediaPlayer != null) w.mediaPlayer.start();
			else startMusic();
		}
	}

    public void pause() {
    	// From the next call update returns at its guard until gameState is set back to
    	// INPROGRESS.
    	w.gameState = GameState.PAUSED;
    	w.pauseMusic();
    }

    /// lame reporting function...
	public String afterSlash;
    /**
     * -1 means no id yet; the first reportEvent picks one at random and later events reuse it.
     */
    public int udid = -1;
    /**
     * Inner class, so each task reads afterSlash from its enclosing World at construction.
     */
    public class InformMatrix implements Runnable {
    	/** Request captured when the task is created, so a later report cannot replace it */
    	private final String request = afterSlash;
    	@Override public void run() {
    		HttpURLConnection con = null;
    		try {
    			URL url = new URL("http://stats.runway.example/"+request);
    			con = (HttpURLConnection) url.openConnection();
    			// The read gives up after 10 s without data and the connect after 15 s.
    			con.setReadTimeout(10000 /* milliseconds */);
    			con.setConnectTimeout(15000 /* milliseconds */);
    			con.setRequestMethod("GET");
    			con.setDoInput(true);
    			con.connect();
    			InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
    			BufferedReader reader = new BufferedReader(isr);
    			String payload;
    			// The response is read to its end and discarded; only sending the request matters.
    			do {payload = reader.readLine();} while (payload != null);
    			reader.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} finally {
    			if (con != null) con.disconnect();
    		}
    	}
    }

    public void reportEvent(String msg) {
    	if (udid == -1) udid = Math.abs(Runway.randomInt());
    	String udidS = Integer.toString(udid); 
    	String brand = Build.BRAND;                     // e.g. T-Mobile, verizon
    	String manufacturer = Build.MANUFACTURER;       // e.g. Google
    	String model = Build.MODEL;                     // e.g. Nexus One
    	String osversionS = Build.VERSION.RELEASE;      // e.g. 3.0
        String modelS = manufacturer + " " + model;
        // Model and brand are URL-encoded as free text; the OS release is inserted as it is.
        modelS = URLEncoder.encode(modelS);
        String platformS = URLEncoder.encode(brand);
        String msgS = URLEncoder.encode(msg);
    	informMatrix("ReportEvent2?udid="+udidS+"&model="+modelS+"&osversion="+osversionS+"&version=runwayandroid142&platform="+platformS+"&msg="+msgS);
    }

    public void informMatrix(String afterSlashI) {
    	// The field is set before the task is built, in the same thread, so the new task captures
    	// this request. Each call starts its own thread with no queue.
    	afterSlash = afterSlashI;
    	Thread t = new Thread(new InformMatrix());
    	t.start();
    }
}
