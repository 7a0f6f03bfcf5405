// Stand-in for the Google Maps v1 add-on's GeoPoint: a latitude/longitude pair in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int mLat;
	private final int mLon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLat = latitudeE6;
		mLon = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLat;
	}

	public int getLongitudeE6() {
		return mLon;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).mLat == mLat && ((GeoPoint) o).mLon == mLon;
	}

	@Override
	public int hashCode() {
		return 31 * mLat + mLon;
	}

	@Override
	public String toString() {
		return mLat + "," + mLon;
	}
}
