/*
 * Tests the restaurant map: loading restaurants into the provider through TASK_GET_RESTAURANTS,
 * pinning those near a simulated GPS fix or a searched postcode, a cap of eleven pins, the popup
 * that opens restaurant details, and the locating dialog that an unknown postcode ends. open()
 * sets the map field that fix() reads, so it must come before any fix; loadRestaurants is static
 * and package-visible, so other tests in the package can call it.
 */
package com.zalnorex.hippopotamus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.cyderix.hippopotamus.R;
import com.zalnorex.hippopotamus.database.Restos;
import com.zalnorex.hippopotamus.tasks.Task;
import com.zalnorex.hippopotamus.tasks.TaskListener;
import com.zalnorex.hippopotamus.tasks.TaskManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	/**
	 * The expected labels in map order, used both for the pins and for the ids passed to the
	 * details screen.
	 */
	private static final List<String> PARIS = Arrays.asList("Bastille", "Montparnasse", "Grands Boulevards", "Boulogne", "Saint-Denis");

	/** Loads the stand-in's restaurants into the provider as the splash does. */
	static void loadRestaurants() {
		Host.backend();
		boolean[] done = new boolean[1];
		TaskManager.getInstance(RuntimeEnvironment.getApplication()).execute(new Task(new TaskListener() {
			public void notifyTaskCompleted(Task task) {
				done[0] = true;
			}

			public void notifyTaskError(String errorMessage) {
				// A task error raises AssertionError instead of leaving done false until the wait
				// times out.
				throw new AssertionError(errorMessage);
			}
		}, TaskManager.TASK_GET_RESTAURANTS, null, null));
		assertTrue(Host.runUntil(() -> done[0]));
	}

	private MapActivity map;

	private MapView open() {
		map = Robolectric.buildActivity(MapActivity.class).setup().get();
		// The always-true condition makes runUntil idle the main looper for a single 50 ms step
		// and return.
		Host.runUntil(() -> true);
		return (MapView) map.findViewById(R.id.map);
	}

	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix is delivered as a GPS location through the shadow LocationManager, then the
		// looper runs once so listeners receive it.
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		Host.runUntil(() -> true);
	}

	/** Labels of the map's restaurants drawn with the default pin, in map order. */
	private static List<String> pinned(MapView view) {
		List<String> labels = new ArrayList<String>();
		for (Overlay o : view.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
				for (int i = 0; i < items.size(); i++) {
					OverlayItem item = items.getItem(i);
					// Only items whose getMarker(0) is null are counted, that is those drawn with
					// the overlay's default pin; items with a marker of their own are skipped.
					if (item.getMarker(0) == null) {
						labels.add(item.getTitle());
					}
				}
			}
		}
		return labels;
	}

	private static void tapCentre(MapView view) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A down and an up at the same time and at the view's centre make a single tap there.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		}
	}

	private static List<String> labels(String ids) {
		List<String> labels = new ArrayList<String>();
		// ids is a comma-separated list of row ids, e.g. "3,7" gives the titles of rows 3 and 7 in
		// that order; an empty entry makes Long.parseLong throw.
		for (String id : ids.split(",")) {
			labels.add(Restos.getFromId(RuntimeEnvironment.getApplication(), Long.parseLong(id)).getTitle());
		}
		return labels;
	}

	@Test
	public void firstFixPinsNearbyRestaurantsAndTheirPopupOpensDetails() {
		loadRestaurants();
		MapView view = open();
		fix(48.8540, 2.3690);
		assertEquals(PARIS, pinned(view));
		tapCentre(view);
		// The popup is taken as the map view's last child, where the tap is expected to have added
		// it.
		View popup = view.getChildAt(view.getChildCount() - 1);
		assertEquals(Arrays.asList("8 boulevard Beaumarchais", "75011 Paris"), Host.texts(popup));
		popup.performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals(RestaurantDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(PARIS, labels(details.getStringExtra("resto_ids")));
		// Index 0 says the tapped restaurant is the first of the ids passed.
		assertEquals(0, details.getIntExtra("selected_index", -1));
	}

	@Test
	public void postcodeSearchRecentresAndPinsTheRestaurantsNearIt() {
		loadRestaurants();
		MapView view = open();
		((TextView) map.findViewById(R.id.postal_code)).setText("69001");
		map.findViewById(R.id.btn_search).performClick();
		assertTrue(Host.runUntil(() -> !pinned(view).isEmpty()));
		assertEquals(Arrays.asList("Bellecour"), pinned(view));
		// 45767500 is the expected centre latitude in the millionths of a degree that
		// getLatitudeE6 returns, i.e. 45.7675.
		assertEquals(45767500, view.getMapCenter().getLatitudeE6());
	}

	@Test
	public void noMoreThanElevenRestaurantsArePinned() {
		loadRestaurants();
		ContentValues bis = new ContentValues();
		bis.put(Restos.LABEL, "Bastille bis");
		bis.put(Restos.LATITUDE, 48.8540);
		bis.put(Restos.LONGITUDE, 2.3690);
		// Eight extra rows at the fix's own coordinates bring the candidates near the fix above
		// eleven (5 + 8 = 13), so the count checks a cap and not the data size.
		for (int i = 0; i < 8; i++) {
			RuntimeEnvironment.getApplication().getContentResolver().insert(Restos.RESTOS_CONTENT_URI, bis);
		}
		MapView view = open();
		fix(48.8540, 2.3690);
		assertEquals(11, pinned(view).size());
	}

	@Test
	public void withoutAPlaceTheLocatingDialogShowsAndAnUnknownPostcodeEndsIt() {
		// No restaurants are loaded and no fix is simulated, so the locating dialog stays up until
		// the postcode search answers.
		MapView view = open();
		map.findViewById(R.id.btn_myloc).performClick();
		ProgressDialog locating = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(locating.isShowing());
		assertEquals("Localisation en cours", shadowOf(locating).getMessage());
		((TextView) map.findViewById(R.id.postal_code)).setText("00000");
		map.findViewById(R.id.btn_search).performClick();
		// Searching "00000" must dismiss the dialog even though it pins nothing.
		assertTrue(Host.runUntil(() -> !locating.isShowing()));
		assertEquals(Arrays.asList(), pinned(view));
	}
}
