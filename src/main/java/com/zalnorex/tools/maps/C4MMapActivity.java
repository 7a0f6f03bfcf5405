package com.zalnorex.tools.maps;

import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The Class C4MMapActivity.
 */
public abstract class C4MMapActivity extends MapActivity implements
		C4MMapView.OnZoomListener {

	/** The m map view. */
	private C4MMapView mMapView;

	/** The m loc overlay. */
	private MyLocationOverlay mLocOverlay;

	/** The m handler. */
	private Handler mHandler;

	/** The Constant C4M_MESSAGE_ONFIRSTLOCATION. */
	private static final int C4M_MESSAGE_ONFIRSTLOCATION = 0;
	
	/** The Constant C4M_MESSAGE_ONLOCATIONCHANGED. */
	private static final int C4M_MESSAGE_ONLOCATIONCHANGED = 2;

	/** The Constant C4M_MAP_ID_NAME. */
	private static final String C4M_MAP_ID_NAME = "map";

	/** The m loc changes. */
	private boolean mLocChanges = false;

	/* (non-Javadoc)
	 * @see com.google.android.maps.MapActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Messages are handled on the thread that called onCreate, so the subclass callbacks run
		// there even though location fixes arrive elsewhere.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case C4M_MESSAGE_ONFIRSTLOCATION:
					// The fix is read from the overlay when the message is handled, not when it
					// was posted, so it may be newer than the first fix.
					onFirstLocation(mMapView, mLocOverlay.getLastFix(),
							mLocOverlay.getMyLocation());
					break;
				case C4M_MESSAGE_ONLOCATIONCHANGED:
					onLocationChanged(mMapView, (Location) msg.obj);
					break;
				}
			}
		};

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContentChanged()
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		try {
			// The view is looked up by resource name at runtime, so any layout works as long as it
			// holds a C4MMapView with id "map".
			mMapView = (C4MMapView) findViewById(getResources().getIdentifier(
					C4M_MAP_ID_NAME, "id", getPackageName()));
		} finally {
			// Runs even when the lookup throws, so a missing view or a failed cast both end in
			// this message rather than the original error.
			if (mMapView == null) {
				throw new RuntimeException(
						"Your content must have a C4MMapView whose id"
								+ " attribute name is '" + C4M_MAP_ID_NAME
								+ "'");
			}
		}

		mLocOverlay = new MyLocationOverlay(this, mMapView) {

			/* (non-Javadoc)
			 * @see com.google.android.maps.MyLocationOverlay#drawMyLocation(android.graphics.Canvas, com.google.android.maps.MapView, android.location.Location, com.google.android.maps.GeoPoint, long)
			 */
			@Override
			protected void drawMyLocation(Canvas canvas, MapView mapView,
					Location lastFix, GeoPoint myLocation, long when) {
				// Any exception while drawing the location marker is swallowed so a bad fix cannot
				// stop the whole map from drawing.
				try {
					super.drawMyLocation(canvas, mapView, lastFix, myLocation,
							when);
				} catch (Exception e) {

				}
			}

			/* (non-Javadoc)
			 * @see com.google.android.maps.MyLocationOverlay#onLocationChanged(android.location.Location)
			 */
			@Override
			public synchronized void onLocationChanged(Location location) {
				super.onLocationChanged(location);				
				// Location changes are forwarded only after registerForLocationChanges(true); the
				// overlay still updates its own state either way.
				if (mLocChanges) {
					Message msg = mHandler.obtainMessage(
							C4M_MESSAGE_ONLOCATIONCHANGED, location);
					mHandler.sendMessage(msg);
				}
			}
		};
		// The overlay draws nothing and reports no fixes until setMyLocationEnabled(true) is
		// called.
		mMapView.getOverlays().add(mLocOverlay);
		// Posts through the handler so onFirstLocation runs on the handler's thread, not the one
		// reporting the fix.
		mLocOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(C4M_MESSAGE_ONFIRSTLOCATION);
			}
		});

		mMapView.setBuiltInZoomControls(true);
		// Zoom changes reach onZoom through C4MMapView's dispatchDraw check.
		mMapView.setOnZoomListener(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Relies on onContentChanged having run; without setContentView before onStart, mMapView
		// is still null here.
		mMapView.requestLayout();
	}

	/**
	 * Checks if is route displayed.
	 * 
	 * @return true, if is route displayed
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * On zoom.
	 * 
	 * @param view the view
	 * @param newZoom the new zoom
	 * @param zoomIn the zoom in
	 */
	public void onZoom(MapView view, int newZoom, boolean zoomIn) {
	}

	/**
	 * On location changed.
	 * 
	 * @param map the map
	 * @param myLocation the my location
	 */
	public void onLocationChanged(MapView map, Location myLocation) {
	}

	/**
	 * On first location.
	 * 
	 * @param map the map
	 * @param myLocation the my location
	 * @param myGeoPoint the my geo point
	 */
	public void onFirstLocation(MapView map, Location myLocation,
			GeoPoint myGeoPoint) {
	}

	/**
	 * Gets the map view.
	 * 
	 * @return the map view
	 */
	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * Sets the my location enabled.
	 * 
	 * @param enableMyLocation the new my location enabled
	 */
	public void setMyLocationEnabled(boolean enableMyLocation) {
		// Both toggles need onContentChanged to have run first, or mLocOverlay is null.
		if (enableMyLocation)
			mLocOverlay.enableMyLocation();
		else
			mLocOverlay.disableMyLocation();
	}

	/**
	 * Sets the compass enabled.
	 * 
	 * @param enableCompass the new compass enabled
	 */
	public void setCompassEnabled(boolean enableCompass) {
		if (enableCompass)
			mLocOverlay.enableCompass();
		else
			mLocOverlay.disableCompass();
	}

	/**
	 * Register for location changes.
	 * 
	 * @param notifyLocationChanges whether location changes are notified
	 */
	public void registerForLocationChanges(boolean notifyLocationChanges) {
		// Read from the location thread without synchronization, so a change may take effect a few
		// fixes late.
		mLocChanges = notifyLocationChanges;
	}
}
