package com.zalnorex.tools.json;

import org.json.JSONArray;

/**
 * Callback for a fetch whose body is parsed as a JSONArray.
 */
public interface JsonArrayResponseListener {
	/**
	 * A valid JSONArray has been retrieved
	 * 
	 * @param json
	 *            the JSONArray retrieved from the HTTP request
	 */
	void onJsonResponse(JSONArray json);

	/**
	 * An error occured while retrieving the JSONArray
	 * 
	 * @param e
	 */
	void onJsonError(Exception e);
}
