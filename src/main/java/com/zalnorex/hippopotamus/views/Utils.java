package com.zalnorex.hippopotamus.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Utils {

	/**
	 * Sets on the view the typeface loaded from the given asset file.
	 */
	public static void setFont(Context context, TextView view, String fontName) {
		// An asset name that isn't found makes createFromAsset throw at runtime.
		view.setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
	}
}
