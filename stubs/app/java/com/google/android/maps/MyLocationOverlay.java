// Stand-in for the Google Maps v1 add-on's MyLocationOverlay: listens to the LocationManager's GPS and
// network providers, keeps the last fix, draws it as a dot and runs callbacks on the first fix.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager mManager;
	private final MapView mMapView;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<Runnable> mOnFirstFix = new ArrayList<Runnable>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location mLastFix;
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mMapView = mapView;
		mPaint.setColor(0xff3070ff);
	}

	/** Asks the providers that exist for updates, delivered on the main thread; true if one accepted. */
	public synchronized boolean enableMyLocation() {
		boolean ok = false;
		if (mManager != null) {
			List<String> all = mManager.getAllProviders();
			for (String p : PROVIDERS) {
				if (!all.contains(p))
					continue;
				try {
					mManager.requestLocationUpdates(p, 0L, 0f, this, Looper.getMainLooper());
					ok = true;
				} catch (SecurityException e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		mEnabled = ok;
		return ok;
	}

	public synchronized void disableMyLocation() {
		if (mManager != null)
			mManager.removeUpdates(this);
		mEnabled = false;
	}

	public synchronized boolean isMyLocationEnabled() {
		return mEnabled;
	}

	/** No compass in this stand-in. */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public synchronized Location getLastFix() {
		return mLastFix;
	}

	public synchronized GeoPoint getMyLocation() {
		if (mLastFix == null)
			return null;
		return new GeoPoint((int) (mLastFix.getLatitude() * 1E6), (int) (mLastFix.getLongitude() * 1E6));
	}

	/**
	 * Runs the runnable on the main thread: at once (posted if called from another thread) when a fix
	 * is already known, otherwise when the first fix arrives.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		synchronized (this) {
			if (mLastFix == null) {
				mOnFirstFix.add(runnable);
				return false;
			}
		}
		runOnMain(runnable);
		return true;
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mMain.post(r);
	}

	/** Keeps the fix; the first one also releases the runnables given to runOnFirstFix. */
	@Override
	public void onLocationChanged(Location location) {
		List<Runnable> pending;
		synchronized (this) {
			mLastFix = location;
			pending = new ArrayList<Runnable>(mOnFirstFix);
			mOnFirstFix.clear();
		}
		for (Runnable r : pending)
			runOnMain(r);
		if (mMapView != null)
			mMapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location fix = getLastFix();
		if (!shadow && fix != null && isMyLocationEnabled())
			drawMyLocation(canvas, mapView, fix, getMyLocation(), mapView.getDrawingTime());
	}

	/** Draws a dot at the fix. */
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point p = mapView.toPixels(myLocation, null);
		canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
	}
}
