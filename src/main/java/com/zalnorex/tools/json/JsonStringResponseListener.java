package com.zalnorex.tools.json;

/**
 * Json String Response Listener
 */
public interface JsonStringResponseListener {
	/**
	 * Gets the body text with any leading BOM stripped.
	 */
	void onJsonResponse(String result);

	void onJsonError(Exception e);
}
