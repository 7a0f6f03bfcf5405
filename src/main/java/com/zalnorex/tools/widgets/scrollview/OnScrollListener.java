/*
 * Callback receiving a scroll container's new and previous scroll offsets.
 */
package com.zalnorex.tools.widgets.scrollview;

import android.view.ViewGroup;

public interface OnScrollListener {
	public void onScrollChanged(ViewGroup scrollView, int x, int y,
			int oldx, int oldy);
}
