/*
 * Exercises the restaurant detail pager, opened from a list of restaurant ids the way the map
 * popup passes them. It covers which page shows first, the map pin that follows the page,
 * page-view tracking, the directions button, and logout from the lock button on both the map and
 * detail screens. The ids come from the content provider after MapActivityTest loads the
 * restaurants, and open builds the screen with them plus a selected index. Swipes are sent as raw
 * touch events, and the pager's scroll is advanced by hand while the looper runs.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.MapView;
import com.cyderix.hippopotamus.R;
import com.zalnorex.hippopotamus.database.Restos;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailsActivityTest {

	/** The first three restaurants' ids (Bastille, Montparnasse, Grands Boulevards), as the map joins them. */
	static String ids() {
		// The restaurants must be in the provider before the query runs. Sorting by _ID keeps the
		// first three rows the same on every run.
		MapActivityTest.loadRestaurants();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Restos.RESTOS_CONTENT_URI,
				new String[] { Restos._ID }, null, null, Restos._ID);
		StringBuilder ids = new StringBuilder();
		// The loop stops after three rows or when the cursor runs out. Only rows after the first
		// get a leading comma, which gives a result of the form a,b,c.
		for (int i = 0; i < 3 && c.moveToNext(); i++) {
			ids.append(i > 0 ? "," : "").append(c.getLong(0));
		}
		c.close();
		return ids.toString();
	}

	/** The pager's page at index. */
	private static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side one pager width apart, so the page at index starts at index
			// times width. With a width of 480, page 2 starts at 960.
			if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static int pinLatitude(MapView map) {
		// The pin is the map's first child, and its MapView layout params hold its geographic
		// point. Latitude comes back in millionths of a degree, so 48841900 means 48.8419.
		return ((MapView.LayoutParams) map.getChildAt(0).getLayoutParams()).point.getLatitudeE6();
	}

	private static boolean viewed(String data) {
		for (Map<String, String> view : Host.backend().pageViews()) {
			// Only restoDetail views count, and they are matched on the tail of their datas field.
			// A suffix such as _Montparnasse_Paris therefore picks out one restaurant's view.
			if ("restoDetail".equals(view.get("page")) && view.get("datas").endsWith(data)) {
				return true;
			}
		}
		return false;
	}

	private RestaurantDetailsActivity details;

	/** Opens the screen as the map's popup does, at selected_index. */
	private ViewPager open(int selected) {
		Intent picked = new Intent(RuntimeEnvironment.getApplication(), RestaurantDetailsActivity.class);
		details = Robolectric.buildActivity(RestaurantDetailsActivity.class, picked.putExtra("resto_ids", ids()).putExtra("selected_index", selected)).setup().get();
		Host.runUntil(() -> true);
		return (ViewPager) details.findViewById(R.id.Pager);
	}

	@Test
	public void opensAtThePickedRestaurantAndFollowsThePages() {
		// Stores a session id under mid in appSettings before the screen starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putString("mid", "session-5").commit();
		ViewPager pager = open(1);
		MapView map = (MapView) details.findViewById(R.id.map);
		assertEquals(Arrays.asList("HIPPO MONTPARNASSE", "21 rue du Départ,\n75014 Paris", "01 99 00 11 02", "Y aller"), Host.texts(page(pager, 1)));
		assertEquals(48841900, pinLatitude(map));

		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		// A drag that starts 10 pixels inside the right edge and moves left in 30-pixel steps, 10
		// ms apart, to 10 pixels from the left. This is enough to move the pager from page 1 to
		// page 2.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		for (int x = w - 40; x > 0; x -= 30) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_UP, 10, 100, 0));
		// the pager settles as frames are drawn, then shows the live map again
		assertTrue(Host.runUntil(() -> {
			// Each pass calls computeScroll by hand to move the settling scroll forward. The wait
			// ends once page 2's view has been tracked and the map is visible again.
			pager.computeScroll();
			return viewed("_Grands Boulevards_Paris") && map.getVisibility() == View.VISIBLE;
		}));
		// The starting page was tracked as well, so every page that is shown logs its own view.
		assertTrue(viewed("_Montparnasse_Paris"));
		assertEquals("HIPPO GRANDS BOULEVARDS", Host.texts(page(pager, 2)).get(0));
		assertEquals(48871600, pinLatitude(map));
		// The page that was left behind still holds a drawable in its map_image.
		assertTrue(((ImageView) page(pager, 1).findViewById(R.id.map_image)).getDrawable() != null);

		page(pager, 2).findViewById(R.id.btn_go).performClick();
		// The directions intent carries the shown restaurant's coordinates as daddr, with the same
		// latitude as the pin, 48.8716.
		assertEquals("http://maps.google.com/maps?daddr=48.8716,2.3452", shadowOf(details).getNextStartedActivity().getDataString());
	}

	@Test
	public void firstRestaurantIsPinnedWithoutAPageChange() {
		// At index 0 there is no page change, so this checks that the pin is placed when the
		// screen starts, not only after a swipe.
		ViewPager pager = open(0);
		assertEquals("HIPPO BASTILLE", Host.texts(page(pager, 0)).get(0));
		assertEquals(48854000, pinLatitude((MapView) details.findViewById(R.id.map)));
	}

	@Test
	public void lockOnMapAndDetailsOnlySaysDisconnected() {
		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("appLogin", Context.MODE_PRIVATE);
		login.edit().putString("login", "marie.dupont@example.com").putString("password", "hippo2026").commit();
		open(0);
		// Runs the same logout flow on the map screen and then on the details screen. The toast is
		// reset each time so the text read belongs to that screen's logout.
		for (Activity screen : new Activity[] { Robolectric.buildActivity(MapActivity.class).setup().get(), details }) {
			ShadowToast.reset();
			screen.findViewById(R.id.lock_btn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.runUntil(() -> true);
			assertEquals("Vous êtes déconnecté.", ShadowToast.getTextOfLatestToast());
			// After the dialog is confirmed, the screen stays open and starts nothing; it only
			// shows the toast.
			assertFalse(screen.isFinishing());
			assertNull(shadowOf(screen).getNextStartedActivity());
		}
		// Logout leaves an empty string under login rather than removing the key, since the null
		// default is not what comes back.
		assertEquals("", login.getString("login", null));
	}
}
