/*
 * Draws every screen of the game on one custom view and turns touches on it into menu choices and
 * air-traffic commands, reading and writing the shared World.w object for all game state. onDraw
 * hides the overlaid Android widgets, then dispatches on World.w.window to a drawRect method that
 * paints cached drawables at positions scaled by World.w.scale. onTouchEvent divides touch
 * coordinates by the same scale and dispatches on the same window to a touch method. Touch methods
 * hit-test through RLookup boxes in unscaled design units, mapping a hit either to a button enum
 * ordinal or to an index range for runways, gates or depots. High scores are fetched on a separate
 * thread and handed to the UI thread through a volatile flag that drawRectHighScores polls.
 */
package com.meldadex.runway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.meldadex.runway.Plane.PlaneState;
import com.meldadex.runway.World.AddUserButton;
import com.meldadex.runway.World.ChangeUserButton;
import com.meldadex.runway.World.CitiesButton;
import com.meldadex.runway.World.HighScoresButton;
import com.meldadex.runway.World.HomeButton;
import com.meldadex.runway.World.SettingsButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class PlayingView extends View
{
	
	/**
	 * Path being drawn for the selected tarmac plane, in design units. It is created empty on the
	 * press that selects a tarmac plane, grows as the drag crosses open tarmac, and goes back to
	 * null once it is handed to Plane.taxi or dropped; drawRectGame draws it only when it holds at
	 * least two points.
	 */
	public ArrayList<Pos> waypoints;
	/**
	 * Offset of 20 design units: the fire sprite is drawn this far up and left of a plane's
	 * position, and createLookup moves a waiting plane's hit-box centre this far down and right of
	 * it.
	 */
	public 	static final int	boxSlack = 20;
	/**
	 * Set after a touch has been acted on, so the remaining MOVE and UP events of the same gesture
	 * are swallowed; only ACTION_DOWN clears it. Outside the game window it is set after every
	 * handled event, so a menu reacts to the press alone.
	 */
	public 	boolean	ignoreEvents;
	private	static final long	serialVersionUID = 142;
	/**
	 * False while a fetch is pending; drawRectHighScores shows the loading image instead of the
	 * scroll view until it has copied a fetched list into the table and set this back to true.
	 */
	public 	boolean	highScoresScrollViewFilled;
	public  int		highlightedButton;			// 0 == tarmac, 1.. --> runway
	/**
	 * Flipped by each addHighScore call to alternate the two row shades.
	 */
	public	boolean	alternateHighScore;
	public	EditText addUser_EditText;
	public	TextView changeUser_TextView;

	
	/**
	 * Records what the current in-game press selected, and so how the following MOVE and UP events
	 * are read: nothing, a waiting plane to send to a runway, or a tarmac plane whose path is
	 * being drawn.
	 */
	public	enum InitialTouchChoiceType 
	{
		NONE,
		PLANE_RUNWAYTOLAND,
		PLANE_WAYPOINTS
	};
	/**
	 * Set on ACTION_DOWN in touchGameInProgress and reset to NONE whenever a path is finished or
	 * dropped.
	 */
	public 	InitialTouchChoiceType initialChoiceType;
	/**
	 * Decoded bitmaps keyed by drawable resource id, filled lazily by drawPNG and the image-based
	 * drawTarmacPlane overload so each resource is decoded once; nothing in this view removes
	 * entries.
	 */
	public	HashMap<Integer, Bitmap>pngCache = new HashMap<Integer, Bitmap>();
	/**
	 * Hit-test table built on the first MOVE of a gesture and reused for the rest of it.
	 * ACTION_DOWN sets it to null, so the next gesture rebuilds it with the plane and need chosen
	 * then.
	 */
	public	RLookup touchesMovedCachedRLookup;
	
	
	
	/**
	 * Draws a drawable with its top-left corner at a position given in design units. Only the
	 * position is multiplied by World.w.scale; the bitmap is drawn at the size BitmapFactory
	 * decoded it to. Example: scale 1.5 and (193, 88) put the image at pixel (289, 132).
	 */
	private void drawPNG(Canvas canvas, int index, int x, int y)
	{
		Paint background = new Paint();

		Bitmap b = null;
		// A cache miss decodes the resource once and stores it, so later frames reuse the same
		// Bitmap.
		if (!pngCache.containsKey(index))
		{
			b = BitmapFactory.decodeResource(getResources(), index);
		    pngCache.put(index, b);
		}
		else
		{
			b = pngCache.get(index);
		}
		assert(b != null);

	    canvas.drawBitmap(b, (int) (x * World.w.scale), (int) (y * World.w.scale), background);
	}
	
	/**
	 * Draws a ground plane image rotated to the plane's heading and centred on its position. The
	 * rotation is plane.angle plus PI, converted to degrees, so angle 0 turns the image 180
	 * degrees and angle PI/2 turns it 270. A rotated copy is created on every call; the cache
	 * holds the unrotated source.
	 */
	private void drawTarmacPlane(Canvas canvas, int index, Plane plane)
	{
		Paint background = new Paint();

		Bitmap b = null;
		if (!pngCache.containsKey(index))
		{
			b = BitmapFactory.decodeResource(getResources(), index);
		    pngCache.put(index, b);
		}
		else
		{
			b = pngCache.get(index);
		}
		assert(b != null);

		int width = b.getWidth();
		int height = b.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate((float) ((plane.angle + Math.PI) * 180.0 / Math.PI));
		Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height,
				matrix, true); 
		
		// The rotated copy's bounding box depends on the angle, so centring uses its size, not the
		// source size: a 40 by 20 image turned 90 degrees is about 20 by 40 and is offset by 10
		// and 20 from the scaled plane position.
		int rw = resizedBitmap.getWidth();
		int rh = resizedBitmap.getHeight();
	    canvas.drawBitmap(resizedBitmap, (int) (World.w.scale * plane.x - rw / 2), (int) (World.w.scale * plane.y - rh / 2), background);
	}
	
	/**
	 * Called by Android on every redraw. All overlaid widgets are hidden first and the screen
	 * being drawn makes its own widgets visible again, so widgets of the previous window do not
	 * stay on top of the new one.
	 */
	protected void onDraw(Canvas canvas) {

		changeUser_TextView.setVisibility(View.INVISIBLE);
		addUser_EditText.setVisibility(View.INVISIBLE);
		highScores_spinnerCity.setVisibility(View.INVISIBLE);
		highScores_spinnerDifficulty.setVisibility(View.INVISIBLE);
		highScores_spinnerStage.setVisibility(View.INVISIBLE);
		highScores_spinnerCity.setVisibility(View.INVISIBLE);
		highScores_scrollView.setVisibility(View.INVISIBLE);

			
		// music only plays in the game window
		if (World.RWindow.GAME != World.w.window)
		{
			World.w.stopMusic();
		}

		// Each window has its own painter; a window not listed draws nothing beyond the widget
		// reset above.
		switch (World.w.window)
		{
			case LANDING:
				drawRectLanding(canvas);
				break;
			case CHANGEUSER:
				drawRectChangeUser(canvas);
				break;
			case CITIES:
				drawRectCities(canvas);
				break;
			case GAME:
				drawRectGame(canvas);
				break;
			case ADDUSER:
				drawRectAddUser(canvas);
				break;
			case SETTINGS:
				drawRectSettings(canvas);
				break;
			case HIGHSCORES:
				drawRectHighScores(canvas);
				break;
			default:
				break;
		}
    }

    /**
     * With no players at all this switches the window to ADDUSER from inside the draw, so a first
     * launch goes straight to name entry; the home image is still drawn for this frame.
     */
    private void drawRectLanding(Canvas canvas)
	{
		drawPNG(canvas, R.drawable.screen_home, 0, 0);
		if (World.w.players.size() == 0)
		{
			World.w.setWindow(World.RWindow.ADDUSER);
		}
	}

	/**
	 * Draws the current page of cities, covers each city the current player has not yet unlocked,
	 * and on top shows the locked notice chosen in touchCities. The thresholds here are the same
	 * numbers touchCities checks, so a changed threshold must change in both places.
	 */
	private void drawRectCities(Canvas canvas)
	{

		switch (World.w.whichCityPage)
		{
			case 0:
				drawPNG(canvas, R.drawable.screen_cities_paid_1, 0, 0);
				break;
			case 1:
				drawPNG(canvas, R.drawable.screen_cities_paid_2, 0, 0);
				break;
			default:
				break;
		}

		// player.topday is the best score kept for the player, raised in touchGamePausedOver;
		// seven or more truck taps lift the effective score to 1000, above every threshold, which
		// uncovers all cities.
		Player player = World.w.CurrentPlayer();
		int score = player.topday;
		if (World.w.numTruckTaps >= 7)
			score = 1000;
			
		// draw mosquito nets over cities not yet unlocked by the top score
		switch (World.w.whichCityPage)
		{
			case 0:
				// The first city on this page has no net. With a top score of 30 the checks at 20
				// and 27 fail, so three cities show and the cities at 33, 40 and 50 stay covered.
				if (score < 20)
					drawPNG(canvas, R.drawable.city_mosquitonet, 193, 88);
				if (score < 27)
					drawPNG(canvas, R.drawable.city_mosquitonet, 305, 88);
				if (score < 33)
					drawPNG(canvas, R.drawable.city_mosquitonet, 81, 188);
				if (score < 40)
					drawPNG(canvas, R.drawable.city_mosquitonet, 193, 188);
				if (score < 50)
					drawPNG(canvas, R.drawable.city_mosquitonet, 305, 188);
				break;
			case 1:
				if (score < 56)
					drawPNG(canvas, R.drawable.city_mosquitonet, 81, 88);
				if (score < 70)
					drawPNG(canvas, R.drawable.city_mosquitonet, 193, 88);
				if (score < 80)
					drawPNG(canvas, R.drawable.city_mosquitonet, 305, 88);
				break;
			default:
				break;
		}

		// draw the notice for a locked city that was tapped
		switch (World.w.whichDisabledCityScreen)
		{
			case SANFRANCISCO:
				drawPNG(canvas, R.drawable.locked_sanfrancisco, 49, 31);
				break;
			case GENEVA:
				drawPNG(canvas, R.drawable.locked_geneva, 49, 31);
				break;
			case DUBAI:
				drawPNG(canvas, R.drawable.locked_dubai, 49, 31);
				break;
			case HONGKONG:
				drawPNG(canvas, R.drawable.locked_hongkong, 49, 31);
				break;
			case NEWYORK:
				drawPNG(canvas, R.drawable.locked_newyork, 49, 31);
				break;
			case LONDON:
				drawPNG(canvas, R.drawable.locked_london, 49, 31);
				break;
			case SYDNEY:
				drawPNG(canvas, R.drawable.locked_sydney, 49, 31);
				break;
			case TOKYO:
				drawPNG(canvas, R.drawable.locked_tokyo, 49, 31);
				break;
			// NONE lands here, so nothing is overlaid until a locked city is tapped; the next tap
			// in touchCities sets it back to NONE.
			default:
				break;
		}
		
	}
	
	/**
	 * Shows the current player's name in the overlaid text view over the home and name-panel
	 * images. With no valid current player (-1 after the last one was deleted) or an empty list it
	 * sends the user to ADDUSER instead, before CurrentPlayer() is called.
	 */
	void drawRectChangeUser(Canvas canvas)
	{
		changeUser_TextView.setVisibility(View.VISIBLE);

		if ((-1 == World.w.currentPlayer) || (0 == World.w.players.size()))
		{
			World.w.setWindow(World.RWindow.ADDUSER);
		}
		else
		{
			Player player = World.w.CurrentPlayer();
			changeUser_TextView.setText(player.name);
			drawPNG(canvas, R.drawable.screen_home, 0, 0);
			drawPNG(canvas, R.drawable.changeuser_noname, 0, 0);
		}
	}

	/**
	 * Picks one of four panel images: the disabled variants while the name field is empty,
	 * matching touchAddUser, which registers the OK box only for a non-empty name, and the
	 * no-cancel variants while there are no players yet.
	 */
	private void drawRectAddUser(Canvas canvas)
	{
		addUser_EditText.setVisibility(View.VISIBLE);
		drawPNG(canvas, R.drawable.screen_home, 0, 0);
		if (addUser_EditText.getText().length() == 0)
		{
			if (0 == World.w.players.size())
				drawPNG(canvas, R.drawable.screen_adduser_nocancel_disabled, 0, 0);
			else
				drawPNG(canvas, R.drawable.screen_adduser_disabled, 0, 0);
		}
		else
		{
			if (0 == World.w.players.size())
				drawPNG(canvas, R.drawable.screen_adduser_nocancel, 0, 0);
			else
				drawPNG(canvas, R.drawable.screen_adduser, 0, 0);
		}
		
	}

	/**
	 * Marks the chosen difficulty and the music and sound switches with an x. Each mark sits 3
	 * units right of and below the top-left corner of the 28 by 28 box that touchSettings tests
	 * for the same option, for example easy at (317, 88) over the box at (314, 85), so moving a
	 * box means moving its mark. A difficulty outside 0..2 draws no difficulty mark.
	 */
	void drawRectSettings(Canvas canvas)
	{
		drawPNG(canvas, R.drawable.screen_settings, 0, 0);
		switch (World.w.difficulty)
		{
			case 0:
				drawPNG(canvas, R.drawable.x, 317, 88);
				break;
			case 1:
				drawPNG(canvas, R.drawable.x, 317, 114);
				break;
			case 2:
				drawPNG(canvas, R.drawable.x, 317, 140);
				break;
		}
		if (World.w.settingsMusic)
		{
			drawPNG(canvas, R.drawable.x, 317, 191);
		}
		else
		{
			drawPNG(canvas, R.drawable.x, 383, 191);
		}

		if (World.w.settingsSound)
		{
			drawPNG(canvas, R.drawable.x, 317, 221);
		}
		else
		{
			drawPNG(canvas, R.drawable.x, 383, 221);
		}
	}
	
	/**
	 * Paints the game screen back to front: city background, runways, depots, waypoint lines,
	 * planes with their fire, gates, need icons, status bar and finally the pause, game-over or
	 * tutorial overlay. Later layers cover earlier ones, so gates are drawn over any plane that
	 * overlaps them. All positions are design units passed to drawPNG, which scales them.
	 */
	void drawRectGame(Canvas canvas)
	{
		switch (World.w.city)
		{
			case HONOLULU:
				drawPNG(canvas, R.drawable.city_honolulu, 0, 0);
				break;
			case SANFRANCISCO:
				drawPNG(canvas, R.drawable.city_sanfrancisco, 0, 0);
				break;
			case GENEVA:
				drawPNG(canvas, R.drawable.city_geneva, 0, 0);
				break;
			case DUBAI:
				drawPNG(canvas, R.drawable.city_dubai, 0, 0);
				break;
			case HONGKONG:
				drawPNG(canvas, R.drawable.city_hongkong, 0, 0);
				break;
			case NEWYORK:
				drawPNG(canvas, R.drawable.city_newyork, 0, 0);
				break;
			case LONDON:
				drawPNG(canvas, R.drawable.city_london, 0, 0);
				break;
			case SYDNEY:
				drawPNG(canvas, R.drawable.city_sydney, 0, 0);
				break;
			case TOKYO:
				drawPNG(canvas, R.drawable.city_tokyo, 0, 0);
				break;
			default:
				break;
		}
		
		// runways
		for (int airstripI = 0; airstripI < World.w.airstrips.size(); ++ airstripI)
		{
			Airstrip airstrip = World.w.airstrips.get(airstripI);
			// Runway highlights appear only while the chosen plane can use a runway: one waiting
			// to land or one whose need is to depart. highlightedButton 0 lights every runway
			// partly; a value n lights runway n - 1 fully, the value the runway drag in
			// touchGameInProgress stores.
			if ((null != World.w.chosenPlane) && 
					((World.w.chosenPlane.state == Plane.PlaneState.WAITINGTOLAND) ||
							(World.w.chosenPlane.need == Plane.Need.DEPART)))
			{
				if (highlightedButton == 0)
					drawPNG(canvas, R.drawable.tarmac_runway_highlighted_partial, (int) airstrip.x, (int) airstrip.y);
				else if ((highlightedButton - 1) == airstripI)
					drawPNG(canvas, R.drawable.tarmac_runway_highlighted, (int) airstrip.x, (int) airstrip.y);
				else
					drawPNG(canvas, R.drawable.tarmac_runway, (int) airstrip.x, (int) airstrip.y);
			}	
			else
				drawPNG(canvas, R.drawable.tarmac_runway, (int) airstrip.x, (int) airstrip.y);
		}
		
		// depots
		for (Depot depot : World.w.depots)
		{
			
			// if need selected, need --> depot highlight
			Plane.Need need = Plane.Need.INVALID;
			// Maps the depot to the plane need it serves; the three sushi depot types all serve
			// FOOD. A type not listed keeps INVALID.
			switch (depot.depotType)
			{
				case FUEL:
					need = Plane.Need.FUEL;
					break;
				case FOOD:
				case SUSHI_1:
				case SUSHI_2:
				case SUSHI_3:
					need = Plane.Need.FOOD;
					break;
				case REPAIR:
					need = Plane.Need.REPAIR;
					break;
				case CARGO:
					need = Plane.Need.CARGO;
					break;
			}
			
			// A depot is lit only while the chosen plane is on the tarmac, idle or taxiing, and
			// its need equals the depot's need, the same need test createLookup uses when it
			// offers depots as drag targets.
			boolean lit = false;
			if ((null != World.w.chosenPlane) && 
					((World.w.chosenPlane.state == Plane.PlaneState.TARMACIDLE) || (World.w.chosenPlane.state == Plane.PlaneState.TAXI)) 
					&& 
					(World.w.chosenPlane.need == need)) 
				lit = true;
			
			// Fuel and cargo depots have one image per orientation; an orientation not listed in
			// its branch draws nothing.
			switch (depot.depotType)
			{
				case FUEL:
					switch (depot.depotOrientation)
					{
						case Q1:
							if (lit)
								drawPNG(canvas, R.drawable.tarmac_fuel_q1_highlighted, (int) depot.x, (int) depot.y);
							else 
								drawPNG(canvas, R.drawable.tarmac_fuel_q1, (int) depot.x, (int) depot.y);
							break;
						case Q3:
							if (lit)
								drawPNG(canvas, R.drawable.tarmac_fuel_highlighted, (int) depot.x, (int) depot.y);
							else
								drawPNG(canvas, R.drawable.tarmac_fuel, (int) depot.x, (int) depot.y);
							break;
						case Q4:
							if (lit)
								drawPNG(canvas, R.drawable.tarmac_fuel_q4_highlighted, (int) depot.x, (int) depot.y);
							else
								drawPNG(canvas, R.drawable.tarmac_fuel_q4, (int) depot.x, (int) depot.y);
							break;
						default:
							break;
					}
					break;
				case FOOD:
					if (lit)
						drawPNG(canvas, R.drawable.tarmac_food_highlighted, (int) depot.x, (int) depot.y);
					else
						drawPNG(canvas, R.drawable.tarmac_food, (int) depot.x, (int) depot.y);
					break;
				case REPAIR:
					if (lit)
						drawPNG(canvas, R.drawable.tarmac_repair_highlighted, (int) depot.x, (int) depot.y);
					else
						drawPNG(canvas, R.drawable.tarmac_repair, (int) depot.x, (int) depot.y);
					break;
				case CARGO:
					switch (depot.depotOrientation)
					{
						case Q3:
							if (lit)
								drawPNG(canvas, R.drawable.tarmac_cargo_q3_highlighted, (int) depot.x, (int) depot.y);
							else
								drawPNG(canvas, R.drawable.tarmac_cargo_q3, (int) depot.x, (int) depot.y);
							break;
						case Q4:
							if (lit)
								drawPNG(canvas, R.drawable.tarmac_cargo_q4_highlighted, (int) depot.x, (int) depot.y);
							else
								drawPNG(canvas, R.drawable.tarmac_cargo_q4, (int) depot.x, (int) depot.y);
							break;
						default:
							break;
					}
					break;
				case SUSHI_1:
					if (lit)
						drawPNG(canvas, R.drawable.tarmac_sushi1_highlighted, (int) depot.x, (int) depot.y);
					else
						drawPNG(canvas, R.drawable.tarmac_sushi1, (int) depot.x, (int) depot.y);
					break;
				case SUSHI_2:
					if (lit)
						drawPNG(canvas, R.drawable.tarmac_sushi2_highlighted, (int) depot.x, (int) depot.y);
					else
						drawPNG(canvas, R.drawable.tarmac_sushi2, (int) depot.x, (int) depot.y);
					break;
				case SUSHI_3:
					if (lit)
						drawPNG(canvas, R.drawable.tarmac_sushi3_highlighted, (int) depot.x, (int) depot.y);
					else
						drawPNG(canvas, R.drawable.tarmac_sushi3, (int) depot.x, (int) depot.y);
					break;
				default:
					break;
			}
		}
		
		// draw waypoints for planes in taxi
		for (Plane plane : World.w.planes)
		{
			// Committed paths of taxiing planes are drawn before the planes, so each plane sits on
			// top of its own line.
			if (plane.state == Plane.PlaneState.TAXI)
				drawWaypoints(canvas, plane.p_waypoints);
		}
		
		// draw waypoints for active plane
        if ((null != waypoints) && (waypoints.size() > 1))
        	drawWaypoints(canvas, waypoints);
			
				
		// draw planes
		for (int planeI = 0; planeI < World.w.planes.size(); ++planeI)
		{
			Plane plane = World.w.planes.get(planeI);
	        // Sky states use the flat sky images picked by direction, size and tint; ground states
	        // use the rotated tarmac images. FIRE_HORIZON has no plane image here, only the fire
	        // drawn below.
	        switch(plane.state)
	        {
	            case WAITINGTOLAND: // planes waiting above airports
	            case FLYINGTORUNWAY:
	            case FLYINGAWAY:
	            case FALLING:
	            {
	                // redder as the fuel runs low
	            	int redIndex = 19 - plane.fuelLeft / 50;
	            	// Example: fuelLeft 500 gives 19 - 10 = 9 and fuelLeft 0 gives 19, the reddest
	            	// image; fuel of 1000 or more gives 0 or less, and a value below 0 selects no
	            	// image in drawFlyingPlane. Planes heading to a runway or away are always
	            	// drawn with index 0.
	            	if ((plane.state == PlaneState.FLYINGAWAY) || (plane.state == PlaneState.FLYINGTORUNWAY))
	            		redIndex = 0;
	    			drawFlyingPlane(canvas, plane.waitingToLandDirection, plane.size, redIndex, (int) plane.x, (int) plane.y);
	            }
	                break;
	                
	            case RUNWAYDOWN:
	            case TAXI:
	            case RUNWAYUP:
	            case GATEUNLOADING:
	            case GATELOADING:
	            case REPAIRINPROGRESS:
	            case FUELINPROGRESS:
	            case CARGOINPROGRESS:
	            case FOODINPROGRESS:
	            case TARMACIDLE:
	            case FIRE_GROUND:
	                // (ticsElapsed % 54) / 9 cycles through 0..5, holding each of six animation
	                // frames for 9 tics; at tic 100, 100 % 54 = 46 and 46 / 9 = 5.
	                drawTarmacPlane(canvas, plane, (World.w.ticsElapsed % 54)/9);
	                break;
	                
	            default:
	                break;
			}
			
			// draw fire
			if ((PlaneState.FIRE_GROUND == plane.state)  || (PlaneState.FIRE_HORIZON == plane.state))
			{
				// The fire changes every 3 tics through three frames: tic 7 gives 7 / 3 = 2, so
				// fire03. It is placed boxSlack units up and left of the plane position.
				switch ((World.w.ticsElapsed/3) % 3)
				{
					case 0:
						drawPNG(canvas, R.drawable.fire01, (int) (plane.x - PlayingView.boxSlack), (int) (plane.y - PlayingView.boxSlack));
						break;
					case 1:
						drawPNG(canvas, R.drawable.fire02, (int) (plane.x - PlayingView.boxSlack), (int) (plane.y - PlayingView.boxSlack));
						break;
					case 2:
						drawPNG(canvas, R.drawable.fire03, (int) (plane.x - PlayingView.boxSlack), (int) (plane.y - PlayingView.boxSlack));
						break;
				}
			}
		}
		
		// gates
		for (int gateI = 0; gateI < World.w.gates.size(); ++ gateI)
		{
			Gate gate = World.w.gates.get(gateI);
			// Gates are highlighted together when the chosen idle tarmac plane needs to unload or
			// take on passengers, the two needs the drag handler sends to a gate.
			if ((null != World.w.chosenPlane) && 
					(World.w.chosenPlane.state == Plane.PlaneState.TARMACIDLE) &&
					((World.w.chosenPlane.need == Plane.Need.UNLOAD) || (World.w.chosenPlane.need == Plane.Need.PASSENGERS)))
			{
				drawPNG(canvas, R.drawable.tarmac_gate_highlighted, (int) gate.x, (int) gate.y);
			}
			else
				drawPNG(canvas, R.drawable.tarmac_gate, (int) gate.x, (int) gate.y);
		}
			
		// small colored picture giving need for the plane (tarmac only)
		for (int planeI = 0; planeI < World.w.planes.size(); ++ planeI)
		{
			Plane plane = World.w.planes.get(planeI);
			
			int x = (int) (plane.x + 10);  // FIXME:  icon size and magic numbers
			int y = (int) (plane.y - 20);
			
			PlaneState state = plane.state;
			// Need icons appear only for taxiing and idle planes, the ones that can be given a
			// path, and are drawn 10 units right of and 20 above the plane position. UNLOAD and
			// PASSENGERS share the gate icon; DEPART shows the runway icon.
			switch (state)
			{
				case TAXI:
				case TARMACIDLE:
					switch (plane.need)
					{
						case UNLOAD:
							drawPNG(canvas, R.drawable.symbol_gate, x, y);
							break;
						case REPAIR:
							drawPNG(canvas, R.drawable.symbol_repair, x, y);
							break;
						case FUEL:
							drawPNG(canvas, R.drawable.symbol_fuel, x, y);
							break;
						case CARGO:
							drawPNG(canvas, R.drawable.symbol_cargo, x, y);
							break;
						case PASSENGERS:
							drawPNG(canvas, R.drawable.symbol_gate, x, y);
							break;
						case FOOD:
							drawPNG(canvas, R.drawable.symbol_food, x, y);
							break;
						case DEPART:
							drawPNG(canvas, R.drawable.symbol_runway, x, y);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
		
		// status bar, incidents remaining
		drawPNG(canvas, R.drawable.statusbar, World.w.width - 293, -2);
		// The status bar image is drawn 2 units above the top edge. One incident icon per
		// remaining incident follows, 20 units apart from width - 90: with three left they sit at
		// width - 90, width - 70 and width - 50.
		for (int incident = 0; incident < World.w.numIncidentsRemaining; ++incident)
		{
			drawPNG(canvas, R.drawable.tarmac_incident, World.w.width - 90 + incident * 20, 0);
		}
		// drawText does not go through drawPNG, so its coordinates and text size are multiplied by
		// World.w.scale here; y 17 is the text baseline. The current score is drawn at width - 230
		// and the player's top day at width - 127.
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize((int) (16.f * World.w.scale));
		canvas.drawText(""+World.w.score, (int) ((World.w.width - 230) * World.w.scale), (int) (17.f * World.w.scale), textPaint);
		canvas.drawText(""+World.w.CurrentPlayer().topday, (int) ((World.w.width - 127) * World.w.scale), (int) (17.f * World.w.scale), textPaint);

		// stuff on top
		switch (World.w.gameState)
		{
			// Overlays for the non-running states are drawn last so they cover the whole board;
			// their buttons are the boxes tested in touchGamePausedOver and touchGameTutorial.
			case PAUSED:
				drawPNG(canvas, R.drawable.screen_paused, 0, 0);
				break;
			case OVER:
				drawPNG(canvas, R.drawable.screen_gameover, 0, 0);
				break;
			case TUTORIAL:
				// whichTutorial selects one of ten panels, 0 to 9, all drawn at (51, 33); any
				// other value draws no panel.
				switch (World.w.whichTutorial)
				{
					case 0:
						drawPNG(canvas, R.drawable.tutorial_land, 51, 33);
						break;
					case 1:
						drawPNG(canvas, R.drawable.tutorial_red, 51, 33);
						break;
					case 2:
						drawPNG(canvas, R.drawable.tutorial_unload, 51, 33);
						break;
					case 3:
						drawPNG(canvas, R.drawable.tutorial_repair, 51, 33);
						break;
					case 4:
						drawPNG(canvas, R.drawable.tutorial_food, 51, 33);
						break;
					case 5:
						drawPNG(canvas, R.drawable.tutorial_fuel, 51, 33);
						break;
					case 6:
						drawPNG(canvas, R.drawable.tutorial_depart, 51, 33);
						break;
					case 7:
						drawPNG(canvas, R.drawable.tutorial_load, 51, 33);
						break;
					case 8:
						drawPNG(canvas, R.drawable.tutorial_cargo, 51, 33);
						break;
					case 9:
						drawPNG(canvas, R.drawable.tutorial_sushi, 51, 33);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Joins consecutive points with 2-pixel red lines, scaling each point by World.w.scale. A path
	 * of one point has no segment and draws nothing, and an empty one is skipped by the size
	 * check. Example: points (0, 0), (10, 0) and (10, 5) give two segments.
	 */
	private void drawWaypoints(Canvas canvas, ArrayList<Pos> waypoints)
	{
		if (0 != waypoints.size())
		{
			Paint red = new Paint();
			red.setColor(Color.RED);
			red.setStrokeWidth(2.f);
			
	        Pos startPoint = waypoints.get(0);
	        for (int posI = 1; posI < waypoints.size(); ++posI)
	        {
	        	Pos nextPoint = waypoints.get(posI);
	        	float xS = (float) (World.w.scale * (float) startPoint.x);
	        	float yS = (float) (World.w.scale * (float) startPoint.y);
	        	float xF = (float) (World.w.scale * (float) nextPoint.x);
	        	float yF = (float) (World.w.scale * (float) nextPoint.y);
	        	
	        	canvas.drawLine(xS, yS, xF, yF, red);
	        	
	        	startPoint = nextPoint;
	        }
		}
	}

	/**
	 * Chooses the ground image for a plane by its size, then its state, then, for service states,
	 * by animationStep 0..5, and hands it to the rotating overload. Moving, idle and burning
	 * planes use one still image per size. A state or step without a listed image draws nothing
	 * for that plane.
	 */
	private void drawTarmacPlane(Canvas canvas, Plane plane, int animationStep)
	{
		switch (plane.size)
		{
			case SMALL:
				switch (plane.state)
				{
					case RUNWAYDOWN:
					case TAXI:
					case RUNWAYUP:
					case TARMACIDLE:
					case FIRE_GROUND:
						drawTarmacPlane(canvas, R.drawable.plane_ground_small, plane);
						break;
					case GATEUNLOADING:
					case GATELOADING:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_gate_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_gate_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_gate_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas,R.drawable.plane_ground_small_gate_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_gate_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_gate_5, plane);
								break;
							default:
								break;
						}
						break;
					case REPAIRINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_repair_5, plane);
								break;
							default:
								break;
						}
						break;
					case FUELINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_fuel_5, plane);
								break;
							default:
								break;
						}
						break;
					case FOODINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_small_food_5, plane);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case MEDIUM:
				switch (plane.state)
				{
					case RUNWAYDOWN:
					case TAXI:
					case RUNWAYUP:
					case TARMACIDLE:
					case FIRE_GROUND:
						drawTarmacPlane(canvas, R.drawable.plane_ground_medium, plane);
						break;
					case GATEUNLOADING:
					case GATELOADING:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_gate_5, plane);
								break;
							default:
								break;
						}
						break;
					case REPAIRINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_repair_5, plane);
								break;
							default:
								break;
						}
						break;
					case FUELINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_fuel_5, plane);
								break;
							default:
								break;
						}
						break;
					case FOODINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_medium_food_5, plane);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case LARGE:
				switch (plane.state)
				{
					case RUNWAYDOWN:
					case TAXI:
					case RUNWAYUP:
					case TARMACIDLE:
					case FIRE_GROUND:
						drawTarmacPlane(canvas, R.drawable.plane_ground_large, plane);
						break;
					case GATEUNLOADING:
					case GATELOADING:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_gate_5, plane);
								break;
							default:
								break;
						}
						break;
					case REPAIRINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_repair_5, plane);
								break;
							default:
								break;
						}
						break;
					case FUELINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_fuel_5, plane);
								break;
							default:
								break;
						}
						break;
					case FOODINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_large_food_5, plane);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case FEDEX:
				switch (plane.state)
				{
					case RUNWAYDOWN:
					case TAXI:
					case RUNWAYUP:
					case TARMACIDLE:
					case FIRE_GROUND:
						drawTarmacPlane(canvas, R.drawable.plane_ground_fedex, plane);
						break;
					case GATEUNLOADING:
					case GATELOADING:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_gate_5, plane);
								break;
							default:
								break;
						}
						break;
					case REPAIRINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_repair_5, plane);
								break;
							default:
								break;
						}
						break;
					case FUELINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_fuel_5, plane);
								break;
							default:
								break;
						}
						break;
					case CARGOINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_cargo_5, plane);
								break;
							default:
								break;
						}
						break;
					case FOODINPROGRESS:
						switch (animationStep)
						{
							case 0:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_0, plane);
								break;
							case 1:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_1, plane);
								break;
							case 2:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_2, plane);
								break;
							case 3:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_3, plane);
								break;
							case 4:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_4, plane);
								break;
							case 5:
								drawTarmacPlane(canvas, R.drawable.plane_ground_fedex_food_5, plane);
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
		}
	}
	
	/**
	 * Draws a plane in the air without rotation. The image is chosen by direction, left or right,
	 * then size, then redIndex 0..19, and drawn with its top-left corner at (x, y) through
	 * drawPNG. Any other redIndex, size or direction matches no case and draws nothing.
	 */
	private void drawFlyingPlane(Canvas canvas, 
								 Plane.FlyingDirection waitingToLandDirection,
								 Plane.PlaneSize		size,
								 int					redIndex,
								 int					x,
								 int					y)
	{
		switch (waitingToLandDirection)
		{
			case LEFT:
				switch (size)
	            {
					case SMALL:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_small_left_red_19, x, y);
							break;
						default:
							break;
						}
						break;
					case MEDIUM:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_medium_left_red_19, x, y);
							break;
						default:
							break;
						}
						break;
					case LARGE:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_large_left_red_19, x, y);
							break;
						default:
							break;
						}
						break;
					case FEDEX:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_fedex_left_red_19, x, y);
							break;
						default:
							break;
						}
						break;
	            }
				break;
			// Mirrors the LEFT branch with the right-facing images.
			case RIGHT:
				switch (size)
				{
					case SMALL:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_small_right_red_19, x, y);
							break;
						default:
							break;
						}
						break;
					case MEDIUM:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_medium_right_red_19, x, y);
							break;
						default:
							break;
						}
						break;
					case LARGE:
						switch (redIndex)
						{
						case 0:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_0, x, y);
							break;
						case 1:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_1, x, y);
							break;
						case 2:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_2, x, y);
							break;
						case 3:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_3, x, y);
							break;
						case 4:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_4, x, y);
							break;
						case 5:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_5, x, y);
							break;
						case 6:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_6, x, y);
							break;
						case 7:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_7, x, y);
							break;
						case 8:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_8, x, y);
							break;
						case 9:  
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_9, x, y);
							break;
						case 10:
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_10, x, y);
							break;
						case 11: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_11, x, y);
							break;
						case 12: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_12, x, y);
							break;
						case 13: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_13, x, y);
							break;
						case 14: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_14, x, y);
							break;
						case 15: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_15, x, y);
							break;
						case 16: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_16, x, y);
							break;
						case 17: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_17, x, y);
							break;
						case 18: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_18, x, y);
							break;
						case 19: 
							drawPNG(canvas, R.drawable.plane_sky_large_right_red_19, x, y);
							break;
						default:
							break;
						}
						break;
						case FEDEX:
							switch (redIndex)
							{
							case 0:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_0, x, y);
								break;
							case 1:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_1, x, y);
								break;
							case 2:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_2, x, y);
								break;
							case 3:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_3, x, y);
								break;
							case 4:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_4, x, y);
								break;
							case 5:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_5, x, y);
								break;
							case 6:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_6, x, y);
								break;
							case 7:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_7, x, y);
								break;
							case 8:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_8, x, y);
								break;
							case 9:  
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_9, x, y);
								break;
							case 10:
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_10, x, y);
								break;
							case 11: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_11, x, y);
								break;
							case 12: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_12, x, y);
								break;
							case 13: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_13, x, y);
								break;
							case 14: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_14, x, y);
								break;
							case 15: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_15, x, y);
								break;
							case 16: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_16, x, y);
								break;
							case 17: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_17, x, y);
								break;
							case 18: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_18, x, y);
								break;
							case 19: 
								drawPNG(canvas, R.drawable.plane_sky_fedex_right_red_19, x, y);
								break;
							default:
								break;
							}
							break;
				}
				break;
		}
	}
	
	
	/**
	 * Shows the three filter spinners and, once a list has arrived, the scroll view; until then
	 * the loading image covers the screen. The table is rebuilt here, on the UI thread, because
	 * the fetch thread only prepares a list and raises loadCurrentHighScores; clearing the flag
	 * after the copy means each fetched list is copied once.
	 */
	private void drawRectHighScores(Canvas canvas) {

		highScores_spinnerCity.setVisibility(View.VISIBLE);
		highScores_spinnerDifficulty.setVisibility(View.VISIBLE);
		highScores_spinnerStage.setVisibility(View.VISIBLE);
		highScores_spinnerCity.setVisibility(View.VISIBLE);
		highScores_scrollView.setVisibility(highScoresScrollViewFilled ? View.VISIBLE : View.INVISIBLE);
		drawPNG(canvas, R.drawable.screen_highscores, 0, 0);
		if (!highScoresScrollViewFilled)
			drawPNG(canvas, R.drawable.loading, 0, 0);
		
		// loadCurrentHighScores is volatile and is written after currentHighScores inside the
		// fetch thread's lock, so reading it as true here also makes the finished list visible to
		// this thread.
		if (loadCurrentHighScores)
		{
			resetHighScores();
			for (Score score : currentHighScores)
        	{
        		this.addHighScore(score.name, ""+score.score);
        	}
			loadCurrentHighScores = false;
			highScoresScrollViewFilled = true;
		}
		
		
	}
	
	/**
	 * Builds the hit-test table for one kind of gesture. Each flag selects a group of boxes, and
	 * each group takes its own index range from the World constants, so callers tell targets apart
	 * by comparing the hit index with those ranges. All coordinates are design units. The runway,
	 * gate and depot groups read World.w.chosenPlane, so a plane must be chosen whenever their
	 * flags are set.
	 */
	private RLookup createLookup(boolean addPlanes, 	
								 boolean flyingPlanes, 
								 boolean addPause, 
								 boolean addTarmac, 
								 boolean addRunways,
								 boolean addGates,
								 boolean addRepair,
								 boolean addFuel,
								 boolean addCargo,
								 boolean addFood,
								 boolean verboten)
	{
		RLookup lookup = new RLookup();

		if (addPlanes)
		{
			// Each eligible plane gets seven nested square boxes with half-widths 70, 60 and so on
			// down to 10, all under the same index planeI + LOOKUP_PLANE_START. flyingPlanes picks
			// either waiting planes or taxiing and idle planes; planes in the other listed states
			// are never targets.
			for (int slack = 70; slack > 0; slack -= 10)	// plane outer magnets
				for (int planeI = 0; planeI < World.w.planes.size(); ++planeI)
				{
		            Plane plane = World.w.planes.get(planeI);
		            
		            switch (plane.state)
		            {
			            case WAITINGTOLAND:
		            		if (!flyingPlanes)
		            			continue;
		            		break;
		            case TAXI:
		            case TARMACIDLE:
		            	if (flyingPlanes)
		            		continue;
		            	break;
		            case RUNWAYDOWN:
		            case RUNWAYUP:
		            case FLYINGAWAY:
		            case FLYINGTORUNWAY:
		            case GATEUNLOADING:
		            case GATELOADING:
		            case REPAIRINPROGRESS:
		            case FUELINPROGRESS:
		            case CARGOINPROGRESS:
		            case FOODINPROGRESS:
		            case FIRE_GROUND:
		            	continue;
		            default:
		            	break;
		            }
		            
					int px = (int) plane.x;
					int py = (int) plane.y;
					// For a waiting plane the centre is shifted by boxSlack: a plane at (100, 50)
					// with slack 70 gets a box spanning x 50..190 and y 0..140.
					if (PlaneState.WAITINGTOLAND == plane.state)
					{
						px += PlayingView.boxSlack;
						py += PlayingView.boxSlack;
					}
					
					lookup.setBox(planeI + World.LOOKUP_PLANE_START, px - slack, py - slack, slack*2, slack*2);
		        }
		}
		
		// pause
		if (addPause)
			lookup.setBox(World.LOOKUP_PAUSE,  445, 0,    35, 37);

		// tarmac, except runway
		if (addTarmac)
		{
			// The tarmac box spans the full width and y 0 to 320. With verboten, the strip above y
			// 83 and the city-specific areas are registered as LOOKUP_INVALID after it, and the
			// drag handler ends a path on any invalid hit.
			lookup.setBox(World.LOOKUP_TARMAC,   0, 0,  World.w.width, 320);
			if (verboten)
			{
				lookup.setBox(World.LOOKUP_INVALID,   0, 0,  World.w.width, 83);	// restriction:  top plane area off limits
				// Off-limits boxes are written as right minus left and bottom minus top, so 296 -
				// 0 by 186 - 80 is a box 296 wide and 106 tall from (0, 80). Cities not listed get
				// only the top strip.
				switch (World.w.city)
				{
					case HONOLULU:
					case SANFRANCISCO:
					case GENEVA:
					case DUBAI:
					case HONGKONG:
					case NEWYORK:
						lookup.setBox(World.LOOKUP_INVALID,   0, 80,  296 - 0, 186 - 80);	// off-limits area
						break;
					case LONDON:
						lookup.setBox(World.LOOKUP_INVALID,   0, 80, 154  - 0, 186 - 80);	// off-limits area
						lookup.setBox(World.LOOKUP_INVALID,   408, 80, 480 - 408, 186 - 80);	// off-limits area
						break;
					case SYDNEY:
						lookup.setBox(World.LOOKUP_INVALID,   147, 80,  417 - 147, 186 - 80);	// off-limits area
						break;
					case TOKYO:
						lookup.setBox(World.LOOKUP_INVALID,   85, 79,  163 - 85, 187 - 79);	// off-limits area
						lookup.setBox(World.LOOKUP_INVALID,   246, 79,  324 - 246, 187 - 79);	// off-limits area
						lookup.setBox(World.LOOKUP_INVALID,   404, 79,  482 - 404, 187 - 79);	// off-limits area
						break;
				}
			}
		}
		
		// runways
		if (addRunways && ((World.w.chosenPlane.state == Plane.PlaneState.WAITINGTOLAND) || (World.w.chosenPlane.need == Plane.Need.DEPART)))
			for (int airstripI = 0; airstripI < World.w.airstrips.size(); ++ airstripI)
			{
				Airstrip airstrip = World.w.airstrips.get(airstripI);
				// The +28 and +55 cancel against -28 and -55, so each runway box starts 20 units
				// up and left of the runway image's corner and measures 96 by 151: a runway at
				// (100, 50) gets the box from (80, 30) to (176, 181). Runways are offered only
				// when the chosen plane is waiting to land or needs to depart.
				int ax = (int) (airstrip.x + 28);
				int ay = (int) (airstrip.y + 55);
				int box = 20; // slack on OUTSIDE of airstrip.
				lookup.setBox(World.LOOKUP_RUNWAY_START + airstripI,  ax - 28 - box,  ay - 55 - box, 96, 151);
			}
		
		// gates
		if (addGates && ((World.w.chosenPlane.need == Plane.Need.UNLOAD) || (World.w.chosenPlane.need == Plane.Need.PASSENGERS)))
			for (int gateI = 0; gateI < World.w.gates.size(); ++ gateI)
			{
				Gate gate = World.w.gates.get(gateI);
				// A gate box is 68 by 60 and starts at (gate.x, gate.y - 14), because 16 - 30 =
				// -14; gates are targets only for a plane needing UNLOAD or PASSENGERS.
				int gx = (int) (gate.x + 34);
				int gy = (int) (gate.y + 16);
				lookup.setBox(World.LOOKUP_GATE_START + gateI,  gx - 34,  gy - 30, 68, 60);
			}
		
		// repairs
		if (addRepair && (World.w.chosenPlane.need == Plane.Need.REPAIR))
			for (int repairI = 0; repairI < Depot.num(World.w.depots, Depot.DepotType.REPAIR); ++ repairI)
			{
				// Depot.num and Depot.getDepot count and pick depots of one type, so the i-th
				// repair depot gets index LOOKUP_REPAIR_START + i; the +20 and -20 cancel, leaving
				// a 40 by 40 box at the depot's corner.
				Depot repair = Depot.getDepot(World.w.depots, Depot.DepotType.REPAIR, repairI);
				int rx = (int) (repair.x + 20);
				int ry = (int) (repair.y + 20);
				lookup.setBox(World.LOOKUP_REPAIR_START + repairI,  rx - 20,  ry - 20, 40, 40);
			}
		
		// fuels
		if (addFuel && (World.w.chosenPlane.need == Plane.Need.FUEL))
			for (int fuelI = 0; fuelI < Depot.num(World.w.depots, Depot.DepotType.FUEL); ++ fuelI)
			{
				Depot fuel = Depot.getDepot(World.w.depots, Depot.DepotType.FUEL, fuelI);
				// Fuel boxes are 41 by 41 at the depot corner, one unit larger than the other
				// depot boxes.
				lookup.setBox(World.LOOKUP_FUEL_START + fuelI, (int) fuel.x, (int) fuel.y,  41, 41);
			}
		
		// cargos
		if (addCargo && (World.w.chosenPlane.need == Plane.Need.CARGO))
			for (int cargoI = 0; cargoI < Depot.num(World.w.depots, Depot.DepotType.CARGO); ++ cargoI)
			{
				Depot cargo = Depot.getDepot(World.w.depots,Depot.DepotType.CARGO, cargoI);
				int gx = (int) (cargo.x + 20);
				int gy = (int) (cargo.y + 20);
				lookup.setBox(World.LOOKUP_CARGO_START + cargoI, gx - 20, gy - 20,  40, 40);
			}
	
		// foods
		if (addFood && (World.w.chosenPlane.need == Plane.Need.FOOD))
			for (int foodI = 0; foodI < Depot.num(World.w.depots, Depot.DepotType.FOOD); ++ foodI)
			{
				Depot food = Depot.getDepot(World.w.depots,Depot.DepotType.FOOD, foodI);
				int gx = (int) (food.x + 20);
				int gy = (int) (food.y + 20);
				lookup.setBox(World.LOOKUP_FOOD_START + foodI, gx - 20, gy - 20,  40, 40);
			}
			
		return lookup;
	}
	
	/**
	 * Entry point for all touches. ACTION_DOWN starts a fresh gesture by clearing ignoreEvents and
	 * the cached drag lookup; MOVE and UP of a gesture already acted on return at once. Any other
	 * action is not filtered and also reaches the window handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		switch (event.getAction())
		{
		    case MotionEvent.ACTION_DOWN:

				ignoreEvents = false;
				touchesMovedCachedRLookup = null;
				break;

		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_MOVE:
		    	if (ignoreEvents)
		    		return true;
		    	break;
		}
	
		// Touch coordinates are pixels, so dividing by World.w.scale brings them to the design
		// units every lookup box uses: with scale 1.5, pixel (450, 30) becomes (300, 20).
		Pos touchedPoint = new Pos(event.getX() / World.w.scale, event.getY() / World.w.scale);

		switch (World.w.window)
		{
			case LANDING:
				touchLanding(touchedPoint);
				break;
			case CHANGEUSER:
				touchChangeUser(touchedPoint);
				break;
			case CITIES:
				touchCities(touchedPoint);
				break;
			case GAME:
				touchGame(touchedPoint, event.getAction());
				break;
			case ADDUSER:
				touchAddUser(touchedPoint);
				break;
			case SETTINGS:
				touchSettings(touchedPoint);
				break;
			case HIGHSCORES:
				touchHighScores(touchedPoint);
				break;
			default:
				break;
		}

	    // Menu windows act on the press alone, so the rest of the gesture is ignored. A handler
	    // that has just switched into GAME, such as a city choice, sets the flag itself, because
	    // this check then sees GAME.
	    if (World.RWindow.GAME != World.w.window)
	    	ignoreEvents = true;
		
	    // consume the events
		return true; 
	}	
	
	/**
	 * The only button is the top-left 80 by 60 corner, back to the home screen; the hit index is
	 * used as a HighScoresButton ordinal, and any other constant does nothing.
	 */
	private void touchHighScores(Pos touchedPoint) {
		
		RLookup lookup = new RLookup();
		lookup.setBox(HighScoresButton.BACK.ordinal(), 0, 0, 80, 60);
		
		HighScoresButton chosenIndex = HighScoresButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case BACK:
				World.w.setWindow(World.RWindow.LANDING);
				break;
			case NONE:
			default:
				break;
		}
	}

	/**
	 * Each option is a 28 by 28 box on the same grid as the marks drawn by drawRectSettings;
	 * difficulty is stored as 0, 1 or 2 in that order. The back box covers 0..100 on both axes and
	 * overlaps no option box.
	 */
	private void touchSettings(Pos touchedPoint)
	{
		RLookup lookup = new RLookup();
		
		lookup.setBox(SettingsButton.DIFFICULTY_EASY.ordinal(), 314, 85, 28, 28);
		lookup.setBox(SettingsButton.DIFFICULTY_MEDIUM.ordinal(), 314, 111, 28, 28);
		lookup.setBox(SettingsButton.DIFFICULTY_HARD.ordinal(), 314, 137, 28, 28);

		lookup.setBox(SettingsButton.MUSIC_ON.ordinal(), 314, 188, 28, 28);
		lookup.setBox(SettingsButton.MUSIC_OFF.ordinal(), 380, 188, 28, 28);
		
		lookup.setBox(SettingsButton.SOUND_ON.ordinal(), 314, 218, 28, 28);
		lookup.setBox(SettingsButton.SOUND_OFF.ordinal(), 380, 218, 28, 28);

		lookup.setBox(SettingsButton.BACK.ordinal(), 0, 0, 100, 100);
		
		SettingsButton chosenIndex = SettingsButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case DIFFICULTY_EASY:
				World.w.difficulty = 0;
				break;
			case DIFFICULTY_MEDIUM:
				World.w.difficulty = 1;
				break;
			case DIFFICULTY_HARD:
				World.w.difficulty = 2;
				break;
			case MUSIC_ON:
				World.w.settingsMusic = true;
				break;
			case MUSIC_OFF:
				World.w.settingsMusic = false;
				break;
			case SOUND_ON:
				World.w.settingsSound = true;
				break;
			case SOUND_OFF:
				World.w.settingsSound = false;
				break;
			case BACK:
				World.w.setWindow(World.RWindow.LANDING);
				break;
			case NONE:
				break;
			default:
				assert(false);
				break;
		}
	}
	
	/**
	 * Adds a player with the typed name. The OK box exists only when the field holds text, so an
	 * empty name cannot be added, and the new player becomes current by taking the last index. The
	 * very first player leads to the home screen, any later one to the player chooser; CANCEL
	 * clears the field and goes to the chooser.
	 */
	private void touchAddUser(Pos touchedPoint) {
		RLookup lookup = new RLookup();
		if (addUser_EditText.getText().length() > 0)
		{
			lookup.setBox(AddUserButton.OK.ordinal(), 175, 111, 132, 42);
		}
		lookup.setBox(AddUserButton.CANCEL.ordinal(), 54, 0, 46, 44);
		
		AddUserButton chosenIndex = AddUserButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case OK:
				// add user name and go to the next screen
				World.w.players.add(new Player(addUser_EditText.getText().toString()));
				// Both reads of the field happen before setText clears it, so the stored name and
				// the reported name are the same text.
				World.w.reportEvent("addUser/" + addUser_EditText.getText().toString());
				addUser_EditText.setText("");
				World.w.currentPlayer = World.w.players.size() - 1;
				if (1 == World.w.players.size())
				{
					World.w.setWindow(World.RWindow.LANDING);
				}
				else
					World.w.setWindow(World.RWindow.CHANGEUSER);
				break;
			case CANCEL:
				addUser_EditText.setText("");
				World.w.setWindow(World.RWindow.CHANGEUSER);
				break;
			case NONE:
			default:
				break;
		}
	}

	/**
	 * While a locked-city notice is showing, any tap only dismisses it; otherwise the page's city,
	 * back and page buttons are tested. Page 0 holds six cities and a next-page arrow on the
	 * right, page 1 three cities and a previous-page arrow on the left.
	 */
	private void touchCities(Pos touchedPoint) {
		if (World.City.NONE != World.w.whichDisabledCityScreen)
			World.w.whichDisabledCityScreen = World.City.NONE;
		else
		{
			RLookup lookup = new RLookup();
			switch (World.w.whichCityPage)
			{
				case 0:
					lookup.setBox(CitiesButton.HONOLULU.ordinal(),    75,  81, 104, 88);
					lookup.setBox(CitiesButton.SANFRANCISCO.ordinal(), 193,  81, 104, 88);
					lookup.setBox(CitiesButton.GENEVA.ordinal(),      306,  81, 104, 88);
					lookup.setBox(CitiesButton.DUBAI.ordinal(),       75, 176, 104, 88);
					lookup.setBox(CitiesButton.HONGKONG.ordinal(),    193, 176, 104, 88);
					lookup.setBox(CitiesButton.NEWYORK.ordinal(),     306, 176, 104, 88);
					lookup.setBox(CitiesButton.BACK.ordinal(),        0,    0,  80,  80);
					lookup.setBox(CitiesButton.NEXTPAGE.ordinal(),    423,115,  54, 120);
					break;
				case 1:
					// Both pages use the same 104 by 88 cell grid, so these three cities reuse the
					// cells of page 0's first row.
					lookup.setBox(CitiesButton.LONDON.ordinal(),    75,  81, 104, 88);
					lookup.setBox(CitiesButton.SYDNEY.ordinal(), 193,  81, 104, 88);
					lookup.setBox(CitiesButton.TOKYO.ordinal(),      306,  81, 104, 88);
					lookup.setBox(CitiesButton.BACK.ordinal(),        0,    0,  80,  80);
					lookup.setBox(CitiesButton.PREVPAGE.ordinal(),    15,115,  54, 120);
					break;							
				default:
					break;
			}
			
			CitiesButton chosenIndex = CitiesButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
			
			switch (chosenIndex)
			{
				case BACK:
					World.w.setWindow(World.RWindow.LANDING);
					break;
				case NEXTPAGE:
					World.w.whichCityPage = 1;
					break;
				case PREVPAGE:
					World.w.whichCityPage = 0;
					break;
				case NONE:
					break;
				default:
					Player player = World.w.players.get(World.w.currentPlayer);
					int score = player.topday;
					// The same truck-tap override as the nets in drawRectCities.
					if (World.w.numTruckTaps >= 7)
						score = 1000;
					
					// The thresholds match the nets drawn in drawRectCities: a city opens when the
					// score is at least its number, so a top score of 40 opens every city up to
					// HONGKONG but not NEWYORK at 50.
					boolean enoughPoints = false;
					switch (chosenIndex)
					{
						case HONOLULU:
							enoughPoints = true;
							break;
						case SANFRANCISCO:
							if (score >= 20)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case GENEVA:
							if (score >= 27)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case DUBAI:
							if (score >= 33)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case HONGKONG:
							if (score >= 40)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case NEWYORK:
							if (score >= 50)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case LONDON:
							if (score >= 56)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case SYDNEY:
							if (score >= 70)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
						case TOKYO:
							if (score >= 80)
								enoughPoints = true;
							else
								enoughPoints = false;
							break;
					}
					
					if (enoughPoints)
					{
						switch (chosenIndex)
						{
							case HONOLULU:
								World.w.city = World.City.HONOLULU;
								break;
							case SANFRANCISCO:
								World.w.city = World.City.SANFRANCISCO;
								break;
							case GENEVA:
								World.w.city = World.City.GENEVA;
								break;
							case DUBAI:
								World.w.city = World.City.DUBAI;
								break;
							case HONGKONG:
								World.w.city = World.City.HONGKONG;
								break;
							case NEWYORK:
								World.w.city = World.City.NEWYORK;
								break;
							case LONDON:
								World.w.city = World.City.LONDON;
								break;
							case SYDNEY:
								World.w.city = World.City.SYDNEY;
								break;
							case TOKYO:
								World.w.city = World.City.TOKYO;
								break;
						}
						// A playable city starts a new game at once and ignores the rest of the
						// gesture, because the window check in onTouchEvent would now see GAME and
						// not set the flag.
						World.w.newGame();
						ignoreEvents = true;
						break;
					}
					else
					{
						// Maps the button to the City by its offset from HONOLULU in each enum: a
						// button two after HONOLULU becomes the City two after HONOLULU, so both
						// enums must list the cities in the same order. drawRectCities then shows
						// that city's locked notice.
						World.w.whichDisabledCityScreen = World.City.class.getEnumConstants()[chosenIndex.ordinal() - CitiesButton.HONOLULU.ordinal() + World.City.HONOLULU.ordinal()];
						break;
					}
			}
			
		}
	}

	/**
	 * The middle panel confirms the shown player and returns home; the side strips step through
	 * players, the top-right box deletes the shown player, and the lower box opens name entry.
	 */
	private void touchChangeUser(Pos touchedPoint) {

		RLookup lookup = new RLookup();
		lookup.setBox(ChangeUserButton.SELECTPLAYER.ordinal(), 80, 70, 320, 140);
		lookup.setBox(ChangeUserButton.NEWPLAYER.ordinal(), 150, 212, 180, 60);
		lookup.setBox(ChangeUserButton.DELETEPLAYER.ordinal(), 370, 30, 60, 60);
		lookup.setBox(ChangeUserButton.PREVPLAYER.ordinal(), 0, 70, 55, 140);
		lookup.setBox(ChangeUserButton.NEXTPLAYER.ordinal(), 425, 70, 55, 140);
		ChangeUserButton chosenIndex = ChangeUserButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case NEWPLAYER:
				World.w.setWindow(World.RWindow.ADDUSER);
				break;
			case SELECTPLAYER:
				World.w.setWindow(World.RWindow.LANDING);
				break;
			case PREVPLAYER:
				// wrap around to the last player
				World.w.currentPlayer = (World.w.currentPlayer - 1 + World.w.players.size()) % World.w.players.size();
				break;
			case NEXTPLAYER:
				// Adding the size before the modulo in the previous case keeps the result
				// non-negative: from player 0 of 3 it gives (0 - 1 + 3) % 3 = 2, and stepping
				// forward from 2 gives (2 + 1) % 3 = 0.
				World.w.currentPlayer = (World.w.currentPlayer + 1) % World.w.players.size();
				break;
			case DELETEPLAYER:
				// players.remove takes currentPlayer as an index. The modulo keeps the index in
				// range after removal: deleting player 2 of 3 leaves 2 players and 2 % 2 = 0;
				// deleting the only player leaves -1, which makes drawRectChangeUser switch to
				// ADDUSER.
				World.w.players.remove(World.w.currentPlayer);
				if (World.w.players.size() > 0)
					World.w.currentPlayer = World.w.currentPlayer % World.w.players.size();
				else
					World.w.currentPlayer = -1;
				break;
			case NONE:
			default:
				break;
		}
		
	}

	
	/**
	 * Home screen buttons in design units. HIGHSCORES starts a fetch before switching, so the
	 * loading state is already set when the first high-score frame is drawn. The CHANGEUSER box (x
	 * 110..380) and the HIGHSCORES box (x 0..110) meet at x 110 along the top.
	 */
	public void touchLanding(Pos touchedPoint)
	{
		RLookup lookup = new RLookup();
		lookup.setBox(HomeButton.PLAY.ordinal(), 30, 95, 450, 130);
		lookup.setBox(HomeButton.CHANGEUSER.ordinal(), 110, 0, 270, 80);
		lookup.setBox(HomeButton.HIGHSCORES.ordinal(), 0, 0, 110, 100);
		lookup.setBox(HomeButton.SETTINGS.ordinal(), 155, 240, 290, 80);
		HomeButton chosenIndex = HomeButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case PLAY:
				World.w.setWindow(World.RWindow.CITIES);
				break;
			case CHANGEUSER:
				World.w.setWindow(World.RWindow.CHANGEUSER);
				break;
			case HIGHSCORES:
				getScores();
				World.w.setWindow(World.RWindow.HIGHSCORES);
				break;
			case SETTINGS:
				World.w.setWindow(World.RWindow.SETTINGS);
				break;
			case NONE:
			default:
				break;
		}
	}
	
	/**
	 * List handed over by the latest GetScores run; it is replaced as a whole, never filled in
	 * place, and stays null until the first fetch completes.
	 */
	public ArrayList<Score> currentHighScores = null;
	public Spinner highScores_spinnerCity;
	public Spinner highScores_spinnerDifficulty;
	public Spinner highScores_spinnerStage;
	/**
	 * Raised by the fetch thread after currentHighScores is set, cleared by drawRectHighScores
	 * after copying and by getScores when a new fetch starts.
	 */
	public volatile boolean loadCurrentHighScores;
	public TableLayout highScores_tableLayout;
	public ScrollView highScores_scrollView;
	public ExecutorService executor;
	/** The latest fetch; only it may hand its list to the table */
	private GetScores latestGetScores;
	
	/**
	 * Starts a fetch on a new thread for the spinners' current city, difficulty and stage. It
	 * first clears both flags so the high-score screen shows the loading image, then records the
	 * new runnable as latestGetScores under the view's lock, the same lock the runnable takes when
	 * it finishes.
	 */
	public synchronized void getScores()
	{
		highScoresScrollViewFilled = false;
		loadCurrentHighScores = false;
	    // The assignment inside the constructor call records the runnable as latest before its
	    // thread starts, so a fetch replaced by this one finds a different latestGetScores and
	    // hands over nothing.
	    Thread t = new Thread(latestGetScores = new GetScores());
	    t.start();
	}
	
	/**
	 * This runs off the UI thread and only builds its own list, handed over as currentHighScores
	 * when it is the latest fetch. The table views are filled later in drawRectHighScores on the
	 * UI thread, when loadCurrentHighScores turns true.
	 */
	public class GetScores implements Runnable 
	{
		
		@Override
	    public void run() {
	    
	    	// The list is local to this run, so no shared state is touched until the handover at
	    	// the end.
	    	ArrayList<Score> scores = new ArrayList<Score>();
	    	
	    	// The city spinner's selected item is used as a string and the difficulty is its
	    	// position, 0 for the first entry. The stage spinner's position picks the source: 0
	    	// the server, 1 the local list, any other value an empty list.
	    	String city = (String) highScores_spinnerCity.getSelectedItem();
			int difficulty = highScores_spinnerDifficulty.getSelectedItemPosition();
	    	
	    	switch (highScores_spinnerStage.getSelectedItemPosition())
			{
			case 0:
				HttpURLConnection con = null;
				try
				{
					// The request carries the URL-encoded city, the difficulty number and a
					// version parameter. Connecting times out after 15 seconds and each read after
					// 10.
					URL url = new URL("http://scores.example/RunwayAndroid/Scores?city=" + URLEncoder.encode(city) + "&difficulty=" + difficulty + "&version=142");
					con = (HttpURLConnection) url.openConnection();
					con.setReadTimeout(10000);
					con.setConnectTimeout(15000);
					con.setRequestMethod("GET");
					con.setDoInput(true);
					con.connect();
					InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
					BufferedReader reader = new BufferedReader(isr);
					
					// The reply is read line by line: a line starting with <n> sets the current
					// name, and a line starting with <s> adds a score under the last name seen, so
					// <n>pilot followed by <s>12 and <s>9 gives two entries for pilot. A score
					// before any name gets the placeholder name, and other lines are ignored. Each
					// entry's city field is the literal word city and its difficulty is 0.
					String name = "name";
				    String payload;
					while ((payload = reader.readLine()) != null) 
					{
						 if (payload.startsWith("<n>"))
						 {
							 name = payload.replace("<n>","");
						 }
						 if (payload.startsWith("<s>"))
						 {
							 String score = payload.replace("<s>","");
							 scores.add(new Score(name, "city", Integer.parseInt(score), 0));
						 }
						 
					}

					reader.close();
				}
				catch (MalformedURLException e)
				{
					// A failed request only prints the stack trace; the handover below still runs,
					// so the table shows whatever scores were read before the failure, possibly
					// none.
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Also frees the connection when the read failed before reader.close.
					if (con != null) con.disconnect();
				}
				break;
			
			case 1:
				// Local scores are filtered by exact city name and difficulty; the list holds the
				// same Score objects as World.w.localHighScores.
				for (Score score : World.w.localHighScores)
				{
					if (score.city.equals(city) && (score.difficulty == difficulty))
					{
						scores.add(score);
					}
				}
				break;
			}
			// This is set as the last step, after the list is complete, because it tells onDraw
			// the list is ready to copy. A fetch that a later one replaced hands over nothing.
			synchronized (PlayingView.this) {
				if (latestGetScores == this) {
					currentHighScores = scores;
					loadCurrentHighScores = true;
				}
			}
	    }  
	    
	}


	/**
	 * Empties the table so a fresh list can be added row by row.
	 */
	private void resetHighScores() {
		highScores_tableLayout.removeAllViews();
	}
	

	/**
	 * Routes in-game touches by game state: the paused and game-over overlays share one handler,
	 * the tutorial panel has another, and only a running game handles plane commands with the
	 * motion action.
	 */
	private void touchGame(Pos touchedPoint, int action) {
		
		switch (World.w.gameState)
		{
			case PAUSED:
			case OVER:
				touchGamePausedOver(touchedPoint);
				break;
			case TUTORIAL:
				touchGameTutorial(touchedPoint);
				break;
			case INPROGRESS:
				touchGameInProgress(touchedPoint, action);
				break;
			default:
				break;
		}

	}

	/**
	 * Both overlays share the same two buttons. BACK returns to the city choice and keeps the
	 * game's score as the player's top day when it beats it; GO resumes a paused game with its
	 * music or, once the game is over, starts a new one. Any touch, hit or not, ends the gesture.
	 */
	private void touchGamePausedOver(Pos touchedPoint) {
		RLookup lookup = new RLookup();
		lookup.setBox(World.PausedOverButton.BACK.ordinal(), 53, 146, 106, 100);
		lookup.setBox(World.PausedOverButton.GO.ordinal(), 201, 146, 246, 100);
		World.PausedOverButton chosenIndex = World.PausedOverButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case BACK:
				World.w.setWindow(World.RWindow.CITIES);
				Player player = World.w.players.get(World.w.currentPlayer);
				// This is the only place in this view that raises topday, which drawRectCities and
				// touchCities use to unlock cities.
				if (World.w.score > player.topday)
					player.topday = World.w.score;
				break;
			case GO:
				if (World.w.gameState == World.GameState.PAUSED)
				{
					World.w.gameState = World.GameState.INPROGRESS;
					World.w.continueMusic();
				}
				else
					World.w.newGame();
				break;
			case NONE:
			default:
				break;
		}
		ignoreEvents = true;
	}

	/**
	 * Only the OK box leaves the tutorial, resuming play and music; every tap ends the gesture, so
	 * a tap on OK is not also read as a plane command.
	 */
	private void touchGameTutorial(Pos touchedPoint) {
		RLookup lookup = new RLookup();
		lookup.setBox(World.TutorialButton.OK.ordinal(), 373, 231, 48, 36);

		World.TutorialButton chosenIndex = World.TutorialButton.class.getEnumConstants()[lookup.get((int) touchedPoint.x, (int) touchedPoint.y)];
		switch (chosenIndex)
		{
			case OK:
				World.w.gameState = World.GameState.INPROGRESS;
				World.w.continueMusic();
				break;
			default:
				break;
		}
		ignoreEvents = true;
	}

	/**
	 * Turns one gesture into a plane command. DOWN selects the nearest selectable plane and
	 * records what kind of command follows; MOVE either highlights the runway under the finger or
	 * extends and ends a taxi path; UP lands a waiting plane on the runway it was released over,
	 * or commits an unfinished path. Between events the selection lives in World.w.chosenPlane,
	 * initialChoiceType and waypoints.
	 */
	private void touchGameInProgress(Pos touchedPoint, int action)
	{
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			    {
			    	
					World.w.playSound(World.Sound.TOUCHDOWN);
					Log.d("Runway", "PlayingView/touchGameInProgress BEGIN START *** *** *** *** ***");
			    	// The top-right corner, x above 445 and y under 37, is the pause button, the
			    	// same area as the pause box in createLookup.
			    	if ((touchedPoint.x > 445) && (touchedPoint.y < 37))
					{
						World.w.pause();
			    		ignoreEvents = true;
			    		break;
					}
					
			    	int closestPlane = -1, closestPlaneDistance = Integer.MAX_VALUE;
			    	for (int planeI = 0; planeI < World.w.planes.size(); ++planeI)
			    	{
			    		int planeDistance = Integer.MAX_VALUE;
			            Plane plane = World.w.planes.get(planeI);
			            
			            // Only waiting, taxiing and idle planes get a real distance; the other
			            // states keep Integer.MAX_VALUE, which is never below the running minimum,
			            // so they cannot be chosen. The first three cases fall through into
			            // default, which does the comparison.
			            switch (plane.state)
			            {
			            	case WAITINGTOLAND:
			            	case TAXI:
			            	case TARMACIDLE:
			            		planeDistance = (int) Pos.dist(touchedPoint, plane);
			            	default:
					            if (planeDistance < closestPlaneDistance)
					            {
					            	closestPlaneDistance = planeDistance;
					            	closestPlane = planeI;
					            }
					    		break;
			            	
				            case GATEUNLOADING:
				            case GATELOADING:
				            case REPAIRINPROGRESS:
				            case FUELINPROGRESS:
				            case CARGOINPROGRESS:
				            case FLYINGAWAY:
				            case FLYINGTORUNWAY:
				            case RUNWAYDOWN:
				            case RUNWAYUP:
					            break;
			            }
			            
			    	}
			    	// A press more than 70 units from every selectable plane, or with no such
			    	// plane, selects nothing, and each plane's target is written to the log.
			    	if ((closestPlane < 0) || (closestPlaneDistance > 70))
			    	{
						Log.d("Runway", "PlayingView/touchGameInProgress BEGIN INVALID_TOUCH ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
			    		initialChoiceType = InitialTouchChoiceType.NONE;
			    		
			    		// log the plane targets
			    		for (int plane = 0; plane < World.w.planes.size(); ++plane)
			    			World.w.planes.get(plane).logMessage(plane);
			    		
			    		break;
			    	}

			    	World.w.chosenPlane = World.w.planes.get(closestPlane);
			    	
	            	// A waiting plane is sent to a runway on release; a tarmac plane gets an empty
	            	// path and the partial runway highlight, and the drag builds its path. The
	            	// tarmac case falls through into default, which only breaks.
	            	switch (World.w.chosenPlane.state)
	   	            {
			            case WAITINGTOLAND:
			            {
			        		Log.d("Runway", "PlayingView/touchGameInProgress BEGIN SELECT_FLYING_PLANE");
			            	initialChoiceType = InitialTouchChoiceType.PLANE_RUNWAYTOLAND;
			            }
			            break;
		            	case TAXI:
		            	case TARMACIDLE:
			            {
			        		Log.d("Runway", "PlayingView/touchGameInProgress BEGIN SELECT_TARMAC_PLANE ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
			            	initialChoiceType = InitialTouchChoiceType.PLANE_WAYPOINTS;
			            	waypoints = new ArrayList<Pos>();
			                highlightedButton = 0;
			            }
			            default:
	                    	break;
			            case FLYINGAWAY:
			            case FLYINGTORUNWAY:
				        case RUNWAYDOWN:
				        case RUNWAYUP:
				        case GATEUNLOADING:
				        case GATELOADING:
				        case REPAIRINPROGRESS:
				        case FUELINPROGRESS:
				        case CARGOINPROGRESS:
	                        break;
			        }
			    }
			    break;

			case MotionEvent.ACTION_UP:
				{
	        		Log.d("Runway", "PlayingView/touchGameInProgress ACTION_UP start");

					World.w.playSound(World.Sound.TOUCHUP);
					
					boolean addRunways = false;
					boolean addPlanes = false;
					
					switch (initialChoiceType)
					{
						case PLANE_WAYPOINTS:
						{
							// Releasing with a path still open sends the plane along it to stand
							// idle at its end, with -1 as no target index; an empty path is just
							// dropped. Either way the next press starts fresh.
							if (waypoints.size() > 0)
							{
								World.w.chosenPlane.taxi(waypoints, PlaneState.TARMACIDLE, -1);
								waypoints = null;
							}
							else
								waypoints = null;
							
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							break;
						}
						case PLANE_RUNWAYTOLAND:
							assert(null != World.w.chosenPlane);
							addRunways = true;
							break;
						case NONE:
						default:
							break;
					}

					// On release only runways can be hit, and only after a waiting plane was
					// chosen; for other choices no box is registered, the hit lands in unmarked
					// space and the chosen plane is cleared.
					RLookup lookup = createLookup(addPlanes, 
												  false /* flyingPlanes */, 
												  false /* addPause */, 
												  false /* addTarmac */, 
												  addRunways,
												  false /* addGates */,
												  false /* addRepair*/,
												  false /* addFuel */,
												  false /* addCargo */,
												  false /* addFood */,
												  false /* verboten */);
					
					int chosenIndex = lookup.get((int) touchedPoint.x, (int) touchedPoint.y);
					
					if (chosenIndex == World.LOOKUP_INVALID)
					{
						// ignore (unmarked space)
						World.w.chosenPlane = null;
					}
					// runways
					else if ((chosenIndex >= World.LOOKUP_RUNWAY_START) && (chosenIndex < World.LOOKUP_GATE_START))
					{
						// clear the chosen plane to land on that runway
						World.w.chosenPlane.clearToLand(chosenIndex - World.LOOKUP_RUNWAY_START);
						World.w.chosenPlane = null;
					}
					else
					{
						assert(false);
					}
				}
			    break;

			case MotionEvent.ACTION_MOVE:
			    switch (initialChoiceType)
			    {
					case PLANE_RUNWAYTOLAND:
					{
						assert(null != World.w.chosenPlane);

						// Built once per gesture with runway boxes only. The index under the
						// finger becomes highlightedButton as runway index plus 1, with 0 for
						// empty space, the convention drawRectGame reads: a hit on
						// LOOKUP_RUNWAY_START + 1 stores 2 and lights the second runway.
						if (null == touchesMovedCachedRLookup)
							touchesMovedCachedRLookup = createLookup(false, //addPlanes, 
								      						false /* flyingPlanes */, 
								      						false, // addPause, 
								      						false, // addTarmac, 
								      						true, //addRunways, 
								      						false, // addGates, 
								      						false, // addRepair,
								      						false, // addFuel, 
								      						false, // addCargo, 
								      						false, // addFood, 
								      						false); // verboten
						
						int chosenIndex = touchesMovedCachedRLookup.get((int) touchedPoint.x, (int) touchedPoint.y);
						
						if (chosenIndex == World.LOOKUP_INVALID)
						{
							// ignore (unmarked space)
							highlightedButton = 0;
						}
						// runways
						else
							highlightedButton = chosenIndex - World.LOOKUP_RUNWAY_START + 1;
					}
					break;
					case PLANE_WAYPOINTS:
					{
						// The path lookup marks tarmac, off-limits areas and every target the
						// chosen plane's need allows; it is cached because neither the need nor
						// the layout changes during the drag.
						if (null == touchesMovedCachedRLookup)
							touchesMovedCachedRLookup = createLookup(false, //addPlanes, 
						      										false /* flyingPlanes */, 
						      										false, // addPause, 
						      										true, // addTarmac, 
						      										true, //addRunways, 
						      										true, // addGates, 
						      										true, // addRepair,
						      										true, // addFuel, 
						      										true, // addCargo, 
						      										true, // addFood, 
						      										true); // verboten
						int chosenIndex = touchesMovedCachedRLookup.get((int) touchedPoint.x, (int) touchedPoint.y);
						
						if (chosenIndex == World.LOOKUP_INVALID)
						{
							// off-limits area: end the path here
							Log.d("Runway", "PlayingView/touchGameInProgress MOVE INVALID ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
								
							// Entering an off-limits area ends the path where it is: the plane
							// taxis to the last point and waits idle, and with the choice reset to
							// NONE the rest of the drag does nothing.
							if (waypoints.size() > 0)
								World.w.chosenPlane.taxi(waypoints, PlaneState.TARMACIDLE, -1);
							
							waypoints = null;
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							break;
						}
						if (chosenIndex == World.LOOKUP_TARMAC)
						{
							// tarmac: extend the path
							Log.d("Runway", "PlayingView/touchGameInProgress MOVE CONTINUE invalid ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
							Pos newPos = new Pos(touchedPoint.x, touchedPoint.y);
							waypoints.add(newPos);
							break;
						}

						// Targets are told apart by index ranges, which relies on the World
						// constants placing the runway, gate, repair, fuel, cargo and food starts
						// in rising order; food takes every index from its start up. Each target
						// ends the path with the state the plane enters on arrival and the
						// target's index within its group.
						if ((chosenIndex >= World.LOOKUP_RUNWAY_START) && (chosenIndex < World.LOOKUP_GATE_START))
						{
							Log.d("Runway", "PlayingView/touchGameInProgress MOVE RUNWAY ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
							World.w.chosenPlane.taxi(waypoints, PlaneState.RUNWAYUP, chosenIndex - World.LOOKUP_RUNWAY_START);
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						if ((chosenIndex >= World.LOOKUP_GATE_START) && (chosenIndex < World.LOOKUP_REPAIR_START))
						{
							Log.d("Runway", "PlayingView/touchGameInProgress MOVE GATE ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
							// A gate serves both unloading and passengers; the plane's need
							// decides which gate state it gets.
							if (World.w.chosenPlane.need == Plane.Need.UNLOAD)
								World.w.chosenPlane.taxi(waypoints, PlaneState.GATEUNLOADING, chosenIndex - World.LOOKUP_GATE_START);
							else if (World.w.chosenPlane.need == Plane.Need.PASSENGERS) 
								World.w.chosenPlane.taxi(waypoints, PlaneState.GATELOADING, chosenIndex - World.LOOKUP_GATE_START);
							else
								assert(false);
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						if (chosenIndex == World.LOOKUP_REPAIR_START)
						{
							Log.d("Runway", "PlayingView/touchGameInProgress ACTION_MOVE PLANE_WAYPOINTS repair -- path end");
							World.w.chosenPlane.taxi(waypoints, PlaneState.REPAIRINPROGRESS, chosenIndex - World.LOOKUP_REPAIR_START);
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						if ((chosenIndex >= World.LOOKUP_FUEL_START) && (chosenIndex < World.LOOKUP_CARGO_START))
						{
							Log.d("Runway", "PlayingView/touchGameInProgress MOVE FUEL ("+(int)touchedPoint.x+","+(int)touchedPoint.y+")");
							World.w.chosenPlane.taxi(waypoints, PlaneState.FUELINPROGRESS, chosenIndex - World.LOOKUP_FUEL_START);
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						if ((chosenIndex >= World.LOOKUP_CARGO_START) && (chosenIndex < World.LOOKUP_FOOD_START))
						{
							Log.d("Runway", "PlayingView/touchGameInProgress ACTION_MOVE PLANE_WAYPOINTS cargo -- path end");
							World.w.chosenPlane.taxi(waypoints, PlaneState.CARGOINPROGRESS, chosenIndex - World.LOOKUP_CARGO_START);
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						if (chosenIndex >= World.LOOKUP_FOOD_START)
						{
							Log.d("Runway", "PlayingView/touchGameInProgress ACTION_MOVE PLANE_WAYPOINTS food -- path end");
							World.w.chosenPlane.taxi(waypoints, PlaneState.FOODINPROGRESS, chosenIndex - World.LOOKUP_FOOD_START);
							// track the proper waypoints for the next plane
							initialChoiceType = InitialTouchChoiceType.NONE;
							waypoints = null;
				    		break;
						}
						// Reached only when the index falls in none of the ranges above.
						assert(false);
						break;
					}
			    	default:
			    		break;
			    }
				break;
		}
		
	}
	
	/**
	 * Appends one row: the name sits inside a white-backed table with 15 units of side padding,
	 * which shows as a white frame around the coloured name cell, and the score cell follows it.
	 * The text size 20 is in scale-independent pixels under TextView.setTextSize. Successive rows
	 * alternate between the darker and the lighter shade.
	 */
	public void addHighScore(String nameS, String scoreS) 
	{

		TableRow tableRow = new TableRow(Runway.context);
		tableRow.setPadding(20, 5, 20, 5);
		
        int color = Color.rgb(193, 173, 110);
        if (alternateHighScore)
            color = Color.rgb(236, 218, 176);
        alternateHighScore = !alternateHighScore;
        
        TableLayout border = new TableLayout(Runway.context);
        border.setBackgroundColor(Color.WHITE);
		
		TextView name = new TextView(Runway.context);
		name.setTextColor(Color.BLACK);
		name.setTextSize(20);
		name.setBackgroundColor(color);
		name.setText(nameS);
		name.setGravity(Gravity.CENTER);
        border.addView(name);
        border.setPadding(15,0,15,0);
		tableRow.addView(border);
		
		TextView score = new TextView(Runway.context);
		score.setBackgroundColor(color);
		score.setTextColor(Color.BLACK);
		score.setTextSize(20);
		score.setText(scoreS);
		score.setGravity(Gravity.CENTER);
		tableRow.addView(score);
		
		highScores_tableLayout.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Only passes the context on. The widget fields are assigned from outside this view, and
	 * onDraw dereferences them without null checks, so they must be set before the first draw.
	 */
	public PlayingView(Context context) 
	{
		super(context);
		
	}
}
