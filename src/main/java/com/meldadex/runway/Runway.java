/*
 * Builds the shared World, either fresh or read back from a private save file, then sizes it to
 * the screen as a 320-unit-tall world and posts it to a Handler to run first after 20 ms. Onto a
 * RelativeLayout it stacks PlayingView, the name-entry widgets, three high-score filter spinners
 * over a scrolling score table, and an ad banner, all placed in world units times the scale. The
 * static fields let other classes reach context, vibrator, handler, view and generator, and save
 * depends on onCreate having set context.
 */
package com.meldadex.runway;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class Runway extends Activity implements AdListener {
	private static final long	serialVersionUID	= 142L;
	/**
	 * Static so other classes reach these without an Activity reference; each stays null until
	 * onCreate assigns it, except r, which the random helpers create on first use.
	 */
	public static Context		context;
	public static Vibrator		vibrator;
	public static Handler		handler;
	public static Random		r;
	public static PlayingView	playingView;
	public static AdView		adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();

		// Set world to initial init state
		World.w = new World();

		World.w.reportEvent("load");

		// Try to load from saved game, if impossible keep the new world
		try (FileInputStream fis = context.openFileInput("runway_saved_game")) {
			ObjectInputStream in = new ObjectInputStream(fis);
			World.w = (World) in.readObject();
			in.close();

			// Music restarts only when the restored world was mid-game on the game screen.
			if ((World.RWindow.GAME == World.w.window) && (World.GameState.INPROGRESS == World.w.gameState)) {
				World.w.startMusic();
			}

		} catch (Exception e) {
			Log.d("Runway", "failed to load");
			Log.d("Runway", e.toString());
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Calculate screen to world coord scaling
		World.w.scale = context.getResources().getDisplayMetrics().heightPixels / 320.0;
		World.w.width = (int) (context.getResources().getDisplayMetrics().widthPixels / World.w.scale);

		// Set up world update timer, first run after 20 ms
		handler = new Handler();
		// Posted after loading so the Handler runs the World actually in use, not the discarded
		// fresh one.
		handler.postDelayed(World.w, 20);

		RelativeLayout relativeLayout = new RelativeLayout(this);

		playingView = new PlayingView(this);
		relativeLayout.addView(playingView);

		// Change user screen
		playingView.changeUser_TextView = new TextView(this);
		playingView.changeUser_TextView.setPadding((int) (150.0 * World.w.scale), (int) (100.0 * World.w.scale), 0, 0);
		playingView.changeUser_TextView.setTextColor(Color.BLACK);
		playingView.changeUser_TextView.setText("Name");
		playingView.changeUser_TextView.setTextSize(30);
		relativeLayout.addView(playingView.changeUser_TextView);

		// Sizes and margins from here on are world units times scale, so the layout keeps its
		// proportions at any screen height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (409 * World.w.scale),
				(int) (45 * World.w.scale));

		lp.leftMargin = (int) (36 * World.w.scale);
		lp.topMargin = (int) (50 * World.w.scale);

		playingView.addUser_EditText = new EditText(this);
		playingView.addUser_EditText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		relativeLayout.addView(playingView.addUser_EditText, lp);

		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (130 * World.w.scale), (int) (40 * World.w.scale));
		lp2.leftMargin = (int) (210 * World.w.scale);
		lp2.topMargin = (int) (5 * World.w.scale);

		// The three spinners sit side by side at x = 210, 340 and 450 world units; a selection in
		// any of them calls getScores to refill the table.
		playingView.highScores_spinnerCity = new Spinner(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "Honolulu",
						"San Francisco", "Geneva", "Dubai", "Hong Kong", "New York", "London",
						"Sydney", "Tokyo" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playingView.highScores_spinnerCity.setAdapter(adapter);
		playingView.highScores_spinnerCity.setPrompt("City");
		playingView.highScores_spinnerCity.setOnItemSelectedListener(new MyOnItemSelectedListener());
		relativeLayout.addView(playingView.highScores_spinnerCity, lp2);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (110 * World.w.scale), (int) (40 * World.w.scale));
		lp3.leftMargin = (int) (340 * World.w.scale);
		lp3.topMargin = (int) (5 * World.w.scale);

		playingView.highScores_spinnerStage = new Spinner(this);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "Global", "Local" });
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playingView.highScores_spinnerStage.setAdapter(adapter2);
		playingView.highScores_spinnerStage.setPrompt("Stage");
		playingView.highScores_spinnerStage.setOnItemSelectedListener(new MyOnItemSelectedListener());
		relativeLayout.addView(playingView.highScores_spinnerStage, lp3);

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams((int) (120 * World.w.scale), (int) (40 * World.w.scale));
		lp4.leftMargin = (int) (450 * World.w.scale);
		lp4.topMargin = (int) (5 * World.w.scale);

		playingView.highScores_spinnerDifficulty = new Spinner(this);
		ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, new String[] { "Trainee", "Controller",
						"Officer" });
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playingView.highScores_spinnerDifficulty.setAdapter(adapter3);
		playingView.highScores_spinnerDifficulty.setPrompt("Difficulty");
		playingView.highScores_spinnerDifficulty.setOnItemSelectedListener(new MyOnItemSelectedListener());
		relativeLayout.addView(playingView.highScores_spinnerDifficulty, lp4);

		playingView.highScores_tableLayout = new TableLayout(this);
		playingView.highScores_tableLayout.setVerticalScrollBarEnabled(true);
		playingView.highScores_tableLayout.setStretchAllColumns(true);
		RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(
				(int) (World.w.width * World.w.scale - 40), (int) (320 * World.w.scale - 85));
		lp11.leftMargin = 20;
		lp11.topMargin = 85;
		playingView.highScores_scrollView = new ScrollView(this);
		playingView.highScores_scrollView.addView(playingView.highScores_tableLayout);
		relativeLayout.addView(playingView.highScores_scrollView, lp11);

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		adView.setAdListener(this);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// Padding pushes the banner toward the bottom-right corner, leaving a 320 x 50 world-unit
		// area; with 1280 px width and scale 2.25, left padding is 1280 - 720 = 560.
		adView.setPadding(width - (int) (320.0 * World.w.scale), height
				- (int) (50.0 * World.w.scale), 0, 0);
		relativeLayout.addView(adView);
		adView.loadAd(new AdRequest());
		Log.d("Runway", "requested admob ad");

		setContentView(relativeLayout);

		relativeLayout.requestFocus();
	}

	@Override
	public void onPause() {
		World.w.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		// onResume also follows onCreate, so first launch issues a second request after the one
		// made there.
		adView.loadAd(new AdRequest());
		super.onResume();
	}

	public static int randomInt(int min, int max) {
		if (r == null)
			r = new Random();

		// Both bounds are inclusive, so randomInt(1, 6) yields 1 to 6; max below min makes nextInt
		// throw.
		return min + r.nextInt(max - min + 1);
	}

	public static int randomInt() {
		if (r == null)
			r = new Random();

		// Any int, negatives included.
		return r.nextInt();
	}

	/** Returns a pseudo-random number between 0.0 and 1.0. */
	public static double rand01() {
		if (r == null)
			r = new Random();

		// nextDouble never returns 1.0, so the range is 0.0 inclusive to 1.0 exclusive.
		return r.nextDouble();
	}

	public static void save() {
		// Writes World.w to the same file onCreate reads, replacing it; every object reachable
		// from World must be serializable or the write fails and is only printed.
		try (FileOutputStream fos = context.openFileOutput("runway_saved_game",
					Context.MODE_PRIVATE)) {

			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(World.w);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Refreshes on any selection change, whichever spinner fired.
			playingView.getScores();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// Admob

	@Override
	public void onDismissScreen(Ad ad) {
		Log.d("Runway", "onDismissScreen");
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		Log.d("Runway", "onFailedToReceiveAd");
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.d("Runway", "onLeaveApplication");
	}

	@Override
	public void onPresentScreen(Ad ad) {
		// The only ad callback that reports to the world; the others just log.
		World.w.reportEvent("Admob/onPresentScreen");
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("Runway", "onReceiveAd");
	}

}
