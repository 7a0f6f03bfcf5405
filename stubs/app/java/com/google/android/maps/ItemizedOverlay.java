// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: an overlay of OverlayItems drawn with
// markers, whose taps are hit-tested against the markers' bounds.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that it is centred on the item's point; returns the same drawable. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	/** Reads the items afresh by calling createItem for each index below size(). */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			mItems.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** The item's own marker, else the default one; null when the item cannot be drawn. */
	private Drawable markerOf(Item item) {
		if (item == null || item.getPoint() == null)
			return null;
		Drawable d = item.getMarker(0);
		return d != null ? d : mDefaultMarker;
	}

	/** The topmost item (the last drawn) whose marker holds the tap gets onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.toPixels(p, null);
		Point at = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.toPixels(item.getPoint(), at);
			if (marker.getBounds().contains(tap.x - at.x, tap.y - at.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, whereas the add-on's ItemizedOverlay draws a shadow
		// of each marker in it.
		if (shadow)
			return;
		Point at = new Point();
		for (Item item : mItems) {
			Drawable marker = markerOf(item);
			if (marker == null)
				continue;
			mapView.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}
}
