package com.meldadex.runway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** One test a job of shared/jobs.md, each through the app as Start runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsTest {

	static void skipTutorials() {
		for (int i = 0; i < World.NUM_TUTORIALS; i++)
			World.w.CurrentPlayer().tutorialsSeen.set(i, 1);
	}

	@Test
	public void launchRunsTheLoopAndSendsTheFirstFrameToAddPlayer() {
		Start.launch();
		assertEquals(480, World.w.width);
		assertEquals(World.RWindow.ADDUSER, World.w.window);
		assertEquals(View.INVISIBLE, Runway.adView.getVisibility());
		Start.step(100);
		assertEquals(View.VISIBLE, Runway.playingView.addUser_EditText.getVisibility());
		assertEquals(SystemClock.uptimeMillis(), World.w.lastRunTime);
	}
}
