/*
 * Adapts a JSONArray into map overlay items. size() reports the array length, and createItem(i)
 * takes element i, or the object nested under jsonObjectName, and hands it to the subclass's
 * buildItemFromJSON. The populate() call in the constructor runs these calls at once.
 */
package com.zalnorex.tools.json;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private JSONArray items;

	private String jsonObjectName = null;

	public JSONItemizedOverlay(Drawable defaultMarker, JSONArray overlayItems,
			String jsonObjectName) {
		// boundCenter sets the marker's bounds so the drawable is centered on each item's point.
		super(boundCenter(defaultMarker));

		this.items = overlayItems;
		this.jsonObjectName = jsonObjectName;

		// buildItemFromJSON runs here, before any subclass field initializers, so it cannot rely
		// on subclass fields.
		populate();
	}

	/**
	 * A missing key or a non-object element is printed, and null is then passed to
	 * buildItemFromJSON.
	 */
	private JSONObject getJsonItem(int i) {
		JSONObject object = null;
		try {
			if (this.jsonObjectName == null) {
				object = items.getJSONObject(i);
			} else {
				object = items.getJSONObject(i)
						.getJSONObject(this.jsonObjectName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Build the {@link OverlayItem} from the given JSON object
	 * 
	 * @param jsonMarker
	 *            JSON object used to create the {@link OverlayItem}
	 * @return the created {@link OverlayItem}
	 */
	public abstract OverlayItem buildItemFromJSON(JSONObject jsonMarker);

	@Override
	protected OverlayItem createItem(int i) {
		return buildItemFromJSON(getJsonItem(i));
	}

	@Override
	public int size() {
		return items.length();
	}

}
