/*
 * Shared constants for the game: the tic rate, sprite sizes, per-service times, lookup codes, and
 * enums for depots, buttons and cities. Its DepotType and DepotOrientation are separate types from
 * the enums of the same name nested in Depot. Their constants have different names, and each ends
 * with a count member.
 */
package com.meldadex.runway;

/***************************************************************************
	Miscellaneous measurements in Runway
***************************************************************************/
public class Measurements {
	
	// rates
	public static final int TICS_PER_SECOND = 50;
	
	// sizes
	public static final int SMALL_PLANE_WIDTH = 40;
	
	public static final int RUNWAY_WIDTH = 56;
	public static final int RUNWAY_HEIGHT = 111;
	
	public static final int GATE_WIDTH = 68;
	public static final int GATE_HEIGHT = 33;
	
	public static final int DEPOT_WIDTH = 41;
	
	// times
	public static final double GATE_PASSENGER_UNLOADING_TIME = 2.0;
	public static final double GATE_PASSENGER_LOADING_TIME = 2.0;
	public static final double CARGO_TIME = 5.0;
	public static final double FUEL_TIME = 2.0;
	public static final double FOOD_TIME = 3.0;
	public static final double REPAIR_TIME = 4.0;
	public static final double SUSHI1_TIME = 8.0;
	public static final double SUSHI2_TIME = 4.0;
	public static final double SUSHI3_TIME = 0.5;
	
	// lookup values
	public static final int LOOKUP_INVALID = 0;
	public static final int LOOKUP_TARMAC = 1;
	/**
	 * The range starts are ten apart from 10 to 60, PAUSE is 70 and planes start at 71, so the
	 * codes stay distinct only while each range uses offsets 0 through 9.
	 */
	public static final int LOOKUP_RUNWAY_START = 10;
	public static final int LOOKUP_GATE_START = 20;
	public static final int LOOKUP_REPAIR_START = 30;
	public static final int LOOKUP_FUEL_START = 40;
	public static final int LOOKUP_CARGO_START = 50;
	public static final int LOOKUP_FOOD_START = 60;
	public static final int LOOKUP_PAUSE = 70;
	public static final int LOOKUP_PLANE_START = 71;
	
	// plane colors
	public static final int PLANE_COLOR_ANIMATIONS_NUM_STEPS = 6;
	
	// depot enums
	public enum DepotType {
		DEPOT_TYPE_FUEL,
		DEPOT_TYPE_FOOD,
		DEPOT_TYPE_REPAIR,
		DEPOT_TYPE_CARGO,
		DEPOT_TYPE_SUSHI_1,
		DEPOT_TYPE_SUSHI_2,
		DEPOT_TYPE_SUSHI_3,
		/**
		 * As the last constant, NUM_DEPOT_TYPES has an ordinal equal to the number of real types
		 * before it, which is 7. A new type must go before it.
		 */
		NUM_DEPOT_TYPES
	}
	
	public enum DepotOrientation {
		DEPOT_ORIENTATION_Q1,
		DEPOT_ORIENTATION_Q2,
		DEPOT_ORIENTATION_Q3,
		DEPOT_ORIENTATION_Q4,
		/**
		 * Its ordinal, 4, equals the number of real orientations, so new orientations belong
		 * before it.
		 */
		NUM_DEPOT_ORIENTATIONS
	}
	
	// button enums
	public enum TutorialButton {
		NONE,
		OK
	}
	
	public enum PausedOverButton {
		NONE,
		BACK,
		GO
	}
	
	public enum ChangeUserButton {
		NONE,
		NEWPLAYER,
		SELECTPLAYER,
		PREVPLAYER,
		NEXTPLAYER,
		DELETEPLAYER
	}
	
	public enum AddUserButton {
		NONE,
		OK,
		CANCEL
	}
	
	public enum SettingsButton {
		SETTINGS_NONE,
		SETTINGS_DIFFICULTY_1,
		SETTINGS_DIFFICULTY_2,
		SETTINGS_DIFFICULTY_3,
		SETTINGS_MUSIC_ON,
		SETTINGS_MUSIC_OFF,
		SETTINGS_SOUND_ON,
		SETTINGS_SOUND_OFF,
		SETTINGS_BACK
	}
	
	public enum HomeButton {
		NONE,
		PLAY,
		CHANGEUSER,
		HIGHSCORES,
		SETTINGS,
		TRUCK
	}
	
	public enum HighScoresButton {
		NONE,
		BACK
	}

	public enum CitiesButton {
		NONE,
		HONOLULU,
		SANFRANCISCO,
		GENEVA,
		DUBAI,
		HONGKONG,
		NEWYORK,
		LONDON,
		SYDNEY,
		TOKYO,
		BACK,
		NEXTPAGE,
		PREVPAGE
	}
	
	// cities
	public enum City {
		/**
		 * These constants are in the same order as CitiesButton after its NONE entry, so a city's
		 * ordinal is one less than its button's ordinal.
		 */
		HONOLULU,
		SANFRANCISCO,
		GENEVA,
		DUBAI,
		HONGKONG,
		NEWYORK,
		LONDON,
		SYDNEY,
		TOKYO
	}
	
	/**
	 * Player sizes tutorialsSeen by this value, so changing it changes the list length only for
	 * players created afterwards.
	 */
	public static final int NUM_TUTORIALS = 10;
	
	// version
	public static final String VERSION = "runway_android_1_4_2";
	
}
