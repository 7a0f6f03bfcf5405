// Stand-in for the QuickAction library's QuickAction: a PopupWindow dropped down from an anchor view,
// listing its ActionItems one below the other; a click runs the item's listener and closes the popup.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction {
	private final View mAnchor;
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private PopupWindow mPopup;
	private int mAnimStyle;

	public QuickAction(View anchor) {
		mAnchor = anchor;
	}

	public void addActionItem(ActionItem item) {
		mItems.add(item);
	}

	/** Kept only: the popup opens without animation. */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void show() {
		Context c = mAnchor.getContext();
		int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
		LinearLayout list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		for (final ActionItem item : mItems) {
			TextView row = new TextView(c);
			row.setText(item.getTitle());
			row.setTextColor(Color.BLACK);
			row.setPadding(pad, pad, pad, pad);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (item.getListener() != null)
						item.getListener().onClick(v);
					dismiss();
				}
			});
			list.addView(row);
		}
		mPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(mAnchor);
	}

	public void dismiss() {
		if (mPopup != null)
			mPopup.dismiss();
	}
}
