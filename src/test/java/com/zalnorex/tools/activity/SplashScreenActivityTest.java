/*
 * Tests the reusable splash screen through a subclass that sets nextActivity before calling
 * super.onCreate. Background tasks are redirected into a list, so the splash's delay runs only
 * when the test calls delayRuns, which runs it and then idles the main looper to deliver the
 * result. One test checks that the next screen opens once the delay has passed and that the splash
 * finishes. The other checks that a key press before the delay ends stops it.
 */
package com.zalnorex.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/** A caller's splash: names the screen to open next. */
	public static class Splash extends SplashScreenActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Set before super.onCreate so the value is in place by the time the delay starts.
			nextActivity = Activity.class;
			super.onCreate(savedInstanceState);
		}
	}

	private final List<Runnable> background = new ArrayList<Runnable>();

	/** Starts the splash, its delay held back in background until delayRuns. */
	private Splash started() {
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Setup must queue exactly one background task, the delay, which delayRuns then takes from
		// the front of the list.
		assertEquals(1, background.size());
		return splash;
	}

	private void delayRuns() {
		background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensNextActivityAfterTheDelay() {
		long realStart = System.currentTimeMillis();
		long clockStart = SystemClock.uptimeMillis();
		Splash splash = started();
		assertNull(shadowOf(splash).getNextStartedActivity());
		delayRuns();
		// The delay sleeps on the clock, less the time already spent since the splash started.
		assertTrue(SystemClock.uptimeMillis() - clockStart + System.currentTimeMillis() - realStart
				>= SplashScreenActivity.SPLASH_DURATION);
		assertEquals(Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aKeyPressCancelsIt() {
		Splash splash = started();
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		delayRuns();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
