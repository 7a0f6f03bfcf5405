/*
 * Copies each object of a JSONArray into a content provider with one bulk insert on a background
 * thread, mapping JSON keys to column names by position. It then reports success or failure to an
 * optional listener on the main thread. The constructor checks its inputs, doInBackground builds
 * and inserts the rows, and onPostExecute delivers the result.
 */
package com.zalnorex.tools.json;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayToSqlTask extends AsyncTask<Void, Void, Boolean> {

	public class JsonArrayToSqlException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public interface JsonArrayToSqlListener {
		void onJsonArrayToSqlFinished(boolean success);
	}

	private ContentResolver mContentResolver;

	private JsonArrayToSqlListener mListener;

	private JSONArray mJsonArray;

	private Uri mUrl;

	private String[] mJsonFrom;

	private String[] mSqlTo;

	public JsonArrayToSqlTask(Context context, JsonArrayToSqlListener listener,
			JSONArray jsonArray, Uri url, String[] jsonFrom, String[] sqlTo)
			throws JsonArrayToSqlException {
		// Both key arrays must have the same length, because jsonFrom[j] is paired with sqlTo[j].
		if (jsonArray == null || url == null || jsonFrom == null
				|| sqlTo == null || jsonFrom.length != sqlTo.length) {
			throw new JsonArrayToSqlException();
		}
		mListener = listener;
		mContentResolver = context.getContentResolver();
		mJsonArray = jsonArray;
		mUrl = url;
		mJsonFrom = jsonFrom;
		mSqlTo = sqlTo;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			JSONObject jsonObject;
			int nbRows = mJsonArray.length();
			int nbValues = mJsonFrom.length;
			ContentValues[] values = new ContentValues[nbRows];
			ContentValues value;
			for (int i = 0; i < nbRows; i++) {
				// Any element that is not a JSONObject throws a JSONException, as a missing key does.
				jsonObject = mJsonArray.getJSONObject(i);
				value = new ContentValues();
				for (int j = 0; j < nbValues; j++) {
					// getString also turns numbers into text: with jsonFrom {"id"} and sqlTo
					// {"_id"}, the element {"id":3} stores _id as "3".
					value.put(mSqlTo[j], jsonObject.getString(mJsonFrom[j]));
				}

				values[i] = value;
			}
			// Rows are inserted only after every element has converted, so one bad element means
			// nothing is inserted and false is returned.
			mContentResolver.bulkInsert(mUrl, values);
			return true;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (mListener != null) {
			mListener.onJsonArrayToSqlFinished(result);
		}
	}

}
