package com.zalnorex.tools.json;

import org.json.JSONObject;

/**
 * Callback for a fetch whose body is parsed as a JSONObject.
 */
public interface JsonObjectResponseListener {
	/**
	 * A valid JSONObject has been retrieved
	 * 
	 * @param json
	 *            the JSONObject retrieved from the HTTP request
	 */
	void onJsonResponse(JSONObject json);

	/**
	 * An error occured while retrieving the JSONObject
	 * 
	 * @param e
	 */
	void onJsonError(Exception e);
}
