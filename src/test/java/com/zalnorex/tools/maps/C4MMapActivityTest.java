/*
 * Checks that a C4MMapActivity subclass hears zoom changes, its first location fix and later
 * location changes through its callbacks. Map sets a C4MMapView as its content, turns on
 * my-location and registers for location updates. The test then zooms and draws the view,
 * simulates two GPS fixes and compares the recorded callbacks in order.
 */
package com.zalnorex.tools.maps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalnorex.tools.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class C4MMapActivityTest {

	/** A caller's map screen: its content holds a C4MMapView with id "map"; it records the callbacks. */
	public static class Map extends C4MMapActivity {
		/**
		 * Each callback appends one string here, so the final assertion checks both which
		 * callbacks ran and their order.
		 */
		final List<String> heard = new ArrayList<String>();

		@Override
		protected void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			C4MMapView map = new C4MMapView(this, "api key");
			// This gives the view the id "map" that the class comment asks of a caller's map
			// screen.
			map.setId(R.id.map);
			setContentView(map);
			setMyLocationEnabled(true);
			registerForLocationChanges(true);
		}

		@Override
		public void onFirstLocation(MapView map, Location myLocation, GeoPoint myGeoPoint) {
			heard.add("first " + myGeoPoint.getLatitudeE6());
		}

		@Override
		public void onLocationChanged(MapView map, Location myLocation) {
			heard.add("changed " + myLocation.getLatitude());
		}

		@Override
		public void onZoom(MapView view, int newZoom, boolean zoomIn) {
			heard.add("zoom " + newZoom + (zoomIn ? " in" : " out"));
		}
	}

	private static void fix(ShadowLocationManager locations, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(2.34);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listeners before the helper
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void zoomAndDraw(MapView view, int zoom) {
		view.getController().setZoom(zoom);
		// The zoom is set and then the view drawn, and the expected list has one zoom entry per
		// call, marked in or out against the previous zoom.
		view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void zoomFirstFixAndLocationChangesReachTheCallbacks() {
		Map map = Robolectric.buildActivity(Map.class).setup().get();
		zoomAndDraw(map.getMapView(), 1);
		zoomAndDraw(map.getMapView(), 12);
		zoomAndDraw(map.getMapView(), 5);
		ShadowLocationManager locations = shadowOf(map.getSystemService(LocationManager.class));
		fix(locations, 48.86);
		fix(locations, 45.76);
		// Zoom 1 counts as in on the first draw, 12 is in from 1, and 5 is out from 12. The first
		// fix gives "first" with the latitude in microdegrees (48.86 becomes 48860000) and also a
		// "changed" entry. The second fix gives only "changed".
		assertEquals(List.of("zoom 1 in", "zoom 12 in", "zoom 5 out", "first 48860000", "changed 48.86", "changed 45.76"),
				map.heard);
	}
}
