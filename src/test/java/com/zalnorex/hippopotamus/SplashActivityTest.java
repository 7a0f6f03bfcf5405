/*
 * Checks where the start screen leads, depending on the login saved in appLogin. With nothing
 * saved, or with a refused pair, it ends on the login screen; with an accepted pair it ends on the
 * account screen and stores a session id. nextScreen brings up the backend, builds the splash and
 * runs the looper until the splash has started some activity. A further test checks that a task
 * error arriving after back is pressed starts nothing.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private SplashActivity splash;

	private Intent nextScreen() {
		// Brings up Host's backend before the splash starts.
		Host.backend();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The lambda stores the intent it polls so nextScreen can return it. A one-element array
		// is used because a lambda cannot assign a local variable.
		assertTrue(Host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void saveLogin(String login, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("appLogin", Context.MODE_PRIVATE).edit()
				.putString("login", login).putString("password", password).commit();
	}

	@Test
	public void withNothingSavedEndsOnLogin() {
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void afterBackAFailedTaskOpensNothing() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		splash.notifyTaskError("Login or password missing");
		// Four seconds of main-looper time let any delayed step after the error run before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void withRefusedLoginEndsOnLogin() {
		saveLogin("marie.dupont@example.com", "wrong");
		assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void withAcceptedLoginEndsOnMyAccountAndOpensATrackingSession() {
		saveLogin("marie.dupont@example.com", "hippo2026");
		assertEquals(MyAccountActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		Context ctx = RuntimeEnvironment.getApplication();
		// The session id stored under mid must be 32 characters long once trimmed.
		assertEquals(32, ctx.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getString("mid", "").trim().length());
	}
}
