/*
 * Tests behaviour shared by the app's screens: the menu and back keys driving the sliding drawer,
 * the four drawer buttons with and without a saved login, the lock button that logs out, and each
 * fragment-based screen surviving a configuration change and a recreate. Each key press waits for
 * the drawer to stop moving before anything is asserted, and drawer targets are collected in
 * button order so they can be compared as one list.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SlidingDrawer;

import com.cyderix.hippopotamus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** Presses and releases a key, then lets the drawer end its move. */
	private static void press(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.sliding_drawer);
		// Waiting until the drawer is no longer moving lets its open or close finish, so
		// isOpened() reads the end state; runUntil gives up after 400 rounds of 50 ms.
		Host.runUntil(() -> !drawer.isMoving());
	}

	/** The screens the four drawer buttons start, in order. */
	private static List<String> drawerTargets(Activity a) {
		List<String> started = new ArrayList<String>();
		// The ids are visited in a fixed order so the returned names line up with the expected
		// list, e.g. index 2 is always the third button's target.
		for (int id : new int[] { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04 }) {
			Ui.click(a, id);
			String name = Ui.next(a).getComponent().getClassName();
			// Only the simple name is kept: for "com.zalnorex.hippopotamus.MapActivity" the text
			// after the last dot gives "MapActivity".
			started.add(name.substring(name.lastIndexOf('.') + 1));
		}
		return started;
	}

	@Test
	public void menuKeyTogglesTheDrawerAndBackClosesItFirst() {
		FidelityActivity a = Ui.open(FidelityActivity.class, null, f -> true);
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.sliding_drawer);
		press(a, KeyEvent.KEYCODE_MENU);
		assertTrue(drawer.isOpened());
		press(a, KeyEvent.KEYCODE_MENU);
		assertFalse(drawer.isOpened());
		// The third MENU reopens the drawer; the first BACK must then only close it and leave the
		// screen running, and just the second BACK finishes the screen.
		press(a, KeyEvent.KEYCODE_MENU);
		press(a, KeyEvent.KEYCODE_BACK);
		assertFalse(drawer.isOpened());
		assertFalse(a.isFinishing());
		press(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void drawerButtonsOpenTheirScreensAndPreselectVouchers() {
		Host.login("marie.dupont@example.com", "hippo2026");
		FidelityActivity a = Ui.open(FidelityActivity.class, null, f -> true);
		assertEquals(Arrays.asList("MyAccountActivity", "MyInfoActivity", "FidelityActivity", "MapActivity"), drawerTargets(a));
		// The default 0 makes a missing checkedId entry fail, so the drawer clicks must have
		// written rb_bons into the app settings.
		assertEquals(R.id.rb_bons, a.getSharedPreferences("appSettings", Context.MODE_PRIVATE).getInt("checkedId", 0));
	}

	@Test
	public void withoutLoginAccountAndInfoLeadToLoginAndNoLockShows() {
		FidelityActivity a = Ui.open(FidelityActivity.class, null, f -> true);
		// With no saved login the lock button is invisible, and the first two drawer buttons are
		// expected to lead to the login screen, after which this screen finishes.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lock_btn).getVisibility());
		assertEquals(Arrays.asList("LoginActivity", "LoginActivity", "FidelityActivity", "MapActivity"), drawerTargets(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void confirmedLockClearsTheLoginAndReturnsToLogin() {
		Host.login("marie.dupont@example.com", "hippo2026");
		MyInfoActivity a = Ui.open(MyInfoActivity.class, null, m -> true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lock_btn).getVisibility());
		Ui.click(a, R.id.lock_btn);
		// A negative answer must leave the saved login as it was; only the positive answer empties
		// the password and starts login with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		Ui.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("marie.dupont@example.com", a.getSharedPreferences("appLogin", Context.MODE_PRIVATE).getString("login", null));
		Ui.click(a, R.id.lock_btn);
		Ui.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", a.getSharedPreferences("appLogin", Context.MODE_PRIVATE).getString("password", null));
		Intent login = Ui.next(a);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void fragmentScreensSurviveADeviceTurnAndARestore() {
		Host.login("marie.dupont@example.com", "hippo2026");
		// The restaurant id list is read once before the loop and given only to
		// RestaurantDetailsActivity, which like OffreDetailsActivity also gets selected_index 1.
		String restos = RestaurantDetailsActivityTest.ids();
		for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, ForgottenPwdActivity.class, MyAccountActivity.class,
				InProgressDetailActivity.class, AvailableDetailActivity.class, OffreDetailsActivity.class, MyInfoActivity.class,
				FidelityActivity.class, MapActivity.class, RestaurantDetailsActivity.class)) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
			if (screen == OffreDetailsActivity.class || screen == RestaurantDetailsActivity.class) {
				intent.putExtra("selected_index", 1);
			}
			if (screen == RestaurantDetailsActivity.class) {
				intent.putExtra("resto_ids", restos);
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
			Activity before = c.get();
			Configuration now = before.getResources().getConfiguration();
			// The turned configuration swaps orientation and the dp width and height, e.g.
			// portrait 320 x 480 dp becomes landscape 480 x 320 dp.
			Configuration turned = new Configuration(now);
			turned.orientation = now.orientation == Configuration.ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			turned.screenWidthDp = now.screenHeightDp;
			turned.screenHeightDp = now.screenWidthDp;
			c.configurationChange(turned);
			Host.runUntil(() -> true);
			String name = screen.getSimpleName();
			// assertSame checks the controller still holds the same instance, so the turn was
			// handled without re-creating the activity.
			assertSame(name, before, c.get());
			assertFalse(name, before.isFinishing());
			assertTrue(name, ((ViewGroup) before.findViewById(R.id.fragment_container)).getChildAt(0).isShown());
			// a restore re-creates the screen with its own fragment alone
			c.recreate();
			Host.runUntil(() -> true);
			ViewGroup container = (ViewGroup) c.get().findViewById(R.id.fragment_container);
			// Exactly one child is expected in the container, so a restored fragment must not sit
			// beside a newly added copy.
			assertEquals(name, 1, container.getChildCount());
			assertTrue(name, container.getChildAt(0).isShown());
		}
	}
}
