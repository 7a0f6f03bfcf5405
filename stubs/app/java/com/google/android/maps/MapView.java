// Stand-in for the Google Maps v1 add-on's MapView: a ViewGroup with no tiles that places children at
// GeoPoints through a plain equirectangular projection, lets overlays draw, and offers taps to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> mOverlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController mController = new MapController(this);
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = MIN_ZOOM;
	private boolean mZoomControls;
	private int mSlop;
	private float mDownX;
	private float mDownY;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The API key is ignored here, whereas the add-on's MapView needs a valid key before it loads
	 * map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** Only remembered: this stand-in shows no zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
		mZoomControls = on;
	}

	int setZoom(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
		return mZoom;
	}

	void setCenter(GeoPoint center) {
		if (center != null) {
			mCenter = center;
			requestLayout();
			invalidate();
		}
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << mZoom) / 360.0;
	}

	/** Projects a point to pixels relative to this view, the centre of the map being the centre of the view. */
	Point toPixels(GeoPoint p, Point out) {
		if (out == null)
			out = new Point();
		double ppd = pixelsPerDegree();
		out.x = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6 * ppd);
		out.y = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6 * ppd);
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		double ppd = pixelsPerDegree();
		double lon = mCenter.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) / ppd;
		double lat = mCenter.getLatitudeE6() / 1E6 - (y - getHeight() / 2.0) / ppd;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lp.mode == LayoutParams.MODE_MAP && lp.point != null)
				toPixels(lp.point, p);
			else
				p.set(lp.x, lp.y);
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				p.x -= w / 2;
				break;
			case Gravity.RIGHT:
				p.x -= w;
				break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				p.y -= h / 2;
				break;
			case Gravity.BOTTOM:
				p.y -= h;
				break;
			}
			child.layout(p.x, p.y, p.x + w, p.y + h);
		}
	}

	/** Overlays draw first (shadow pass, then the normal pass), children on top of them. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only taps are handled here. A drag beyond the touch slop neither pans nor flings the
		// map, as it would in the add-on's MapView.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDownY = e.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (Math.abs(e.getX() - mDownX) <= mSlop && Math.abs(e.getY() - mDownY) <= mSlop)
				tap(fromPixels((int) e.getX(), (int) e.getY()));
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** Offers the tap to the overlays from the top (last added) down until one takes it. */
	private boolean tap(GeoPoint p) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTap(p, this))
				return true;
		}
		return false;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return viewParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return viewParams(p.width, p.height);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	private static LayoutParams viewParams(int width, int height) {
		LayoutParams lp = new LayoutParams(width, height, null, LayoutParams.TOP_LEFT);
		lp.mode = LayoutParams.MODE_VIEW;
		return lp;
	}

	/**
	 * Where a child goes: at point (MODE_MAP) or at x, y pixels (MODE_VIEW, or MODE_MAP without a
	 * point), aligned by alignment, a Gravity value.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int mode = MODE_MAP;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			mode = MODE_VIEW;
			alignment = TOP_LEFT;
		}
	}
}
