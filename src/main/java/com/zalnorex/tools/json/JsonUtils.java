package com.zalnorex.tools.json;

import com.zalnorex.tools.web.HttpUrl;

/**
 * Helpers to start and stop JsonFetchingTask requests.
 */
public class JsonUtils {

	public static final String JSON_ARRAY_KEY = "array";

	/**
	 * Post json request
	 * 
	 * @param url
	 *            HttpUrl object containing url to execute
	 * @param jsonObjectResponseListener
	 *            The {@link JsonObjectResponseListener} used when task will be
	 *            finished
	 * @return the JsonFetchingTask object created to execute the request
	 */
	public static JsonFetchingTask postJson(HttpUrl url,
			JsonObjectResponseListener jsonObjectResponseListener) {

		JsonFetchingTask jsonFetchingTask = new JsonFetchingTask(
				jsonObjectResponseListener);
		// Runs at once; HttpUrl decides GET or POST, despite the method name.
		jsonFetchingTask.execute(url);
		return jsonFetchingTask;
	}

	/**
	 * Cancel a Json fetching task if it is running
	 * 
	 * @param jsonFetchingTask
	 *            the json fetching task to cancel
	 * @return <code>true</code> if the task was canceled, <code>false</code>
	 *         otherwise
	 */
	public static boolean cancel(JsonFetchingTask jsonFetchingTask) {
		boolean hadToBeCanceled = false;
		// A pending task is not cancelled here and false is returned.
		if (jsonFetchingTask != null && jsonFetchingTask.isRunning()) {
			jsonFetchingTask.cancel(true);
			hadToBeCanceled = true;
		}
		return hadToBeCanceled;
	}

}
