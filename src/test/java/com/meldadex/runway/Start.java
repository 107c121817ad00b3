package com.meldadex.runway;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The device's part, with Robolectric as the host: launches Runway on a 480x320 landscape mdpi
 * screen, advances the main looper in 20 ms steps and draws the window at each step (the game
 * changes screens in onDraw), and sends touches to Runway.playingView. The default test run skips
 * it; start it with: mvn -B test -Dtest=Start [-Dtouches=FILE]
 *
 * A touches file has one line a command: type TEXT, tap X Y, drag X1 Y1 X2 Y2 ..., wait MS,
 * shot FILE.png. After each line one line tells what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	static ActivityController<Runway> controller;
	static Bitmap frame;

	/** Launches Runway with media that can play: each track lasts an hour. */
	public static Runway launch() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		ShadowChoreographer.setPaused(true);
		controller = Robolectric.buildActivity(Runway.class).setup();
		frame = null;
		step(20);
		return controller.get();
	}

	/** Advances the app by ms in 20 ms steps, drawing the window at each. */
	public static void step(int ms) {
		for (int t = 0; t < ms; t += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			draw();
		}
	}

	public static Bitmap draw() {
		View root = controller.get().getWindow().getDecorView();
		if (frame == null)
			frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		frame.eraseColor(0);
		root.draw(new Canvas(frame));
		return frame;
	}

	static void touch(int action, double x, double y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (float) (x * World.w.scale), (float) (y * World.w.scale), 0);
		Runway.playingView.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(double x, double y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		step(20);
	}

	/** Down at the first point, a move every 4 units along the lines with a step each, up at the last. */
	public static void drag(double... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i + 1 < xy.length; i += 2) {
			double dx = xy[i] - xy[i - 2], dy = xy[i + 1] - xy[i - 1];
			int n = Math.max(1, (int) Math.ceil(Math.hypot(dx, dy) / 4));
			for (int k = 1; k <= n; k++) {
				touch(MotionEvent.ACTION_MOVE, xy[i - 2] + dx * k / n, xy[i - 1] + dy * k / n);
				step(20);
			}
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		step(20);
	}

	public static void shot(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** One line of what the screen shows. */
	public static String status() {
		World w = World.w;
		StringBuilder s = new StringBuilder("window=" + w.window + " game=" + w.gameState + " score=" + w.score);
		s.append(" best=").append(w.currentPlayer >= 0 && w.currentPlayer < w.players.size() ? w.CurrentPlayer().topday : 0);
		s.append(" incidents=").append(w.numIncidentsRemaining).append(" planes=[");
		for (Plane p : w.planes)
			s.append(' ').append(p.state).append('/').append(p.need).append('@').append((int) p.x).append(',').append((int) p.y);
		return s.append(" ]").toString();
	}

	@Test
	public void run() throws IOException {
		launch();
		String file = System.getProperty("touches");
		if (file == null) {
			step(1000);
			System.out.println(status());
			shot("target/screen.png");
			return;
		}
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] a = line.trim().split("\\s+");
				switch (a[0]) {
				case "type": Runway.playingView.addUser_EditText.setText(line.trim().substring(4).trim()); step(20); break;
				case "tap": tap(Double.parseDouble(a[1]), Double.parseDouble(a[2])); break;
				case "wait": step(Integer.parseInt(a[1])); break;
				case "shot": shot(a[1]); break;
				case "drag":
					double[] xy = new double[a.length - 1];
					for (int i = 1; i < a.length; i++) xy[i - 1] = Double.parseDouble(a[i]);
					drag(xy);
					break;
				default: continue;
				}
				System.out.println(line.trim() + "  ->  " + status());
			}
		}
	}
}
