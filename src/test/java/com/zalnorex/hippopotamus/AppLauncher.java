package com.zalnorex.hippopotamus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README), kept out of the test run: does the host's part, starting the app at
 * SplashActivity against the back-end stand-in, then opens the screen the splash starts and
 * prints its name and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * Written as a test so Robolectric supplies the Android runtime the app needs.
	 */
	@Test
	public void start() throws Exception {
		Host.backend();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The splash doesn't start its next screen at once, so the looper runs for up to about 20
		// s until it has.
		Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// If the splash started nothing in time, next[0] is still null and this line throws.
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next[0]).setup().get();
		System.out.println("Screen: " + screen.getSimpleName());
		for (String text : Host.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
