// Stand-in for the QuickAction library's ActionItem: one entry of a QuickAction popup, a title and a click listener.
package net.londatiga.android;

import android.view.View;

public class ActionItem {
	private String mTitle;
	private View.OnClickListener mListener;

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mListener = listener;
	}

	public View.OnClickListener getListener() {
		return mListener;
	}
}
