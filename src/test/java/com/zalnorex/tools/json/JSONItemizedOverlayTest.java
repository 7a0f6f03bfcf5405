/*
 * Checks that the overlay makes one item per array element from the object stored under the given
 * name "resto". The anonymous subclass of buildItemFromJSON turns degrees into microdegree
 * GeoPoints and returns null when it gets no object.
 */
package com.zalnorex.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.zalnorex.tools.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONItemizedOverlayTest {

	@Test
	public void itemsAreBuiltFromTheNamedObjectOfEachElement() throws Exception {
		JSONArray json = new JSONArray("[{\"resto\":{\"t\":\"Opera\",\"lat\":48.87,\"lon\":2.33}},"
				+ "{\"resto\":{\"t\":\"Bastille\",\"lat\":48.85,\"lon\":2.37}},{\"other\":{}}]");
		JSONItemizedOverlay overlay = new JSONItemizedOverlay(
				RuntimeEnvironment.getApplication().getResources().getDrawable(R.drawable.pins), json, "resto") {
			@Override
			public OverlayItem buildItemFromJSON(JSONObject o) {
				// Degrees are scaled by 1E6 and rounded before the int cast, because a product
				// such as 48.85 * 1E6 can land just under 48850000 and truncation alone would then
				// give 48849999.
				return o == null ? null : new OverlayItem(new GeoPoint((int) Math.round(o.optDouble("lat") * 1E6),
						(int) Math.round(o.optDouble("lon") * 1E6)), o.optString("t"), null);
			}
		};
		// There are three items, counting the element that has no "resto" object, which the test
		// expects to come back as a null item.
		assertEquals(3, overlay.size());
		assertEquals("Opera", overlay.getItem(0).getTitle());
		assertEquals("Bastille", overlay.getItem(1).getTitle());
		assertEquals(48850000, overlay.getItem(1).getPoint().getLatitudeE6());
		assertEquals(2370000, overlay.getItem(1).getPoint().getLongitudeE6());
		assertNull(overlay.getItem(2));
	}
}
