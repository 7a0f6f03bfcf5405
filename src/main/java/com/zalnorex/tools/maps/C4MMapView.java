package com.zalnorex.tools.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * The Class C4MMapView.
 */
public class C4MMapView extends MapView {
	
	/**
	 * The listener interface for receiving onZoom events.
	 * The class that is interested in processing a onZoom
	 * event implements this interface, and the object created
	 * with that class is registered with a component using the
	 * component's <code>setOnZoomListener<code> method. When
	 * the onZoom event occurs, that object's appropriate
	 * method is invoked.
	 */
	public static interface OnZoomListener {
		
		/**
		 * On zoom.
		 * 
		 * @param view the view
		 * @param newZoom the new zoom
		 * @param zoomIn the zoom in
		 */
		void onZoom(MapView view, int newZoom, boolean zoomIn);
	}

	/** The m old zoom. */
	private int mOldZoom = -1;
	
	/** The m listener. */
	private OnZoomListener mListener;

	/**
	 * Instantiates a new c4 m map view.
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 */
	public C4MMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Instantiates a new c4 m map view.
	 * 
	 * @param context the context
	 * @param attrs the attrs
	 * @param defStyle the def style
	 */
	public C4MMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Instantiates a new c4 m map view.
	 * 
	 * @param context the context
	 * @param apiKey the api key
	 */
	public C4MMapView(Context context, String apiKey) {
		super(context, apiKey);
	}

	/**
	 * Sets the on zoom listener.
	 * 
	 * @param listener the new on zoom listener
	 */
	public void setOnZoomListener(OnZoomListener listener) {
		mListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.google.android.maps.MapView#dispatchDraw(android.graphics.Canvas)
	 */
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Zoom is compared after each draw, so the listener fires once per change, on the first
		// draw at the new level.
		if (mOldZoom != getZoomLevel()) {
			if (mListener != null) {
				// mOldZoom starts at -1, so the first draw always reports a change with zoomIn
				// true, e.g. -1 to 12.
				mListener.onZoom(this, getZoomLevel(), mOldZoom < getZoomLevel());
			}
			// Updated even with no listener, so a listener set later only sees later changes.
			mOldZoom = getZoomLevel();
		}
	}
}
