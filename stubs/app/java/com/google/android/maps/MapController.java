// Stand-in for the Google Maps v1 add-on's MapController: sets a MapView's zoom level and centre.
package com.google.android.maps;

public class MapController {
	private final MapView mMap;

	MapController(MapView map) {
		mMap = map;
	}

	/** Clamps to the map's zoom range and returns the level applied. */
	public int setZoom(int zoomLevel) {
		return mMap.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mMap.setCenter(point);
	}
}
