/*
 * Fetches a JSON document over HTTP on a background thread and hands it, parsed, to the single
 * listener the constructor received. doInBackground sends a GET or POST built from the first
 * HttpUrl, reads the body into a string and records any exception in mException. onPostExecute
 * then reads that field and the string on the main thread, strips a leading byte order mark, and
 * parses the text as an array, an object or plain text. A static helper gzips a string, and
 * isRunning and cancel wrap the AsyncTask status.
 */
package com.zalnorex.tools.json;

import android.os.AsyncTask;

import com.zalnorex.tools.text.TextUtils;
import com.zalnorex.tools.utils.LogPlus;
import com.zalnorex.tools.web.HttpUrl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchingTask extends AsyncTask<HttpUrl, Void, String> {

	/**
	 * Value of the characters to filter on JSON string (Invisible character for
	 * utf8/16 files)
	 */
	public static final char UTF_BOM = '\ufeff';
	/**
	 * Connection timeout to get response from server
	 * (If server doesn't respond after this delay, execution of the task end)
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Each constructor sets one of these three listeners, and onPostExecute checks them in the
	 * order array, object, string.
	 */
	private JsonObjectResponseListener mJsonObjectResponseListener;
	private JsonArrayResponseListener mJsonArrayResponseListener;
	private JsonStringResponseListener mJsonStringResponseListener;
	/**
	 * Written by doInBackground and read by onPostExecute to choose between the success and error
	 * paths.
	 */
	private Exception mException;

	public JsonFetchingTask(JsonObjectResponseListener listener) {
		mJsonObjectResponseListener = listener;
	}

	public JsonFetchingTask(JsonArrayResponseListener listener) {
		mJsonArrayResponseListener = listener;
	}

	public JsonFetchingTask(JsonStringResponseListener listener) {
		mJsonStringResponseListener = listener;
	}

	@Override
	protected String doInBackground(HttpUrl... params) {
		mException = null;
		// Only the first HttpUrl is used; any further ones are ignored.
		HttpUrl url = params[0];
		LogPlus.setDebugmode(null, "JsonFetchingTask", LogPlus.DEBUG, false);
		LogPlus.d((url.isPostRequest() ? "POST" : "GET") + ": " + url.toString());
		HttpRequestBase request = null;
		// POST sends url.getUrl() with the form entity as its body, while GET requests
		// url.toString().
		if (url.isPostRequest()) {
			request = new HttpPost(url.getUrl());
			((HttpPost) request).setEntity(url.getUrlEncodedFormEntity());
		} else {
			request = new HttpGet(url.toString());
		}
		String jsonString = null;
		DefaultHttpClient httpclient = null;
		try {
			// With Expect: 100-continue off, a POST body is sent at once instead of waiting for
			// the server's interim reply.
			request.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			// The client is built from the request's params so the setting above carries over; the
			// 10000 ms value is then applied as the socket read timeout.
			httpclient = new DefaultHttpClient(request.getParams());
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, CONNECTION_TIMEOUT);
			HttpResponse response = httpclient.execute(request);
			HttpEntity entity = response.getEntity();

			// With no entity, jsonString stays null, which onPostExecute reports as an empty
			// response.
			if (entity != null) {
				InputStream instream = entity.getContent();
				jsonString = TextUtils.convertStreamToString(instream, false);
				instream.close();
				entity.consumeContent();
			}
		} catch (Exception e) {
			// If reading the body succeeded but a later step threw, the error still wins, because
			// onPostExecute checks mException first.
			LogPlus.e("---------------- Exception executing httppost request --------------",
					e);
			mException = e;
		}
		if (httpclient != null) {
			// Runs after both success and failure, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String jsonString) {
		if (mException == null && jsonString != null && jsonString.length() > 0) {
			// The byte order mark is removed before parsing.
			if (jsonString.charAt(0) == UTF_BOM) {
				jsonString = jsonString.substring(1);
			}
			if (mJsonArrayResponseListener != null) {
				try {
					JSONArray jsonArray = new JSONArray(jsonString);
					mJsonArrayResponseListener.onJsonResponse(jsonArray);
				} catch (JSONException e) {
					mJsonArrayResponseListener.onJsonError(e);
				}
			} else if (mJsonObjectResponseListener != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					mJsonObjectResponseListener.onJsonResponse(jsonObject);
				} catch (JSONException e) {
					mJsonObjectResponseListener.onJsonError(e);
				}
			} else if (mJsonStringResponseListener != null) {
				mJsonStringResponseListener.onJsonResponse(jsonString);
			}
		} else {
			// A null or empty body with no exception becomes a generic error, so the listener
			// always gets a callback.
			if (mException == null) {
				mException = new Exception("Json is null or empty!");
			}
			if (mJsonArrayResponseListener != null) {
				mJsonArrayResponseListener.onJsonError(mException);
			} else if (mJsonObjectResponseListener != null) {
				mJsonObjectResponseListener.onJsonError(mException);
			} else if (mJsonStringResponseListener != null) {
				mJsonStringResponseListener.onJsonError(mException);
			}
		}
	}

	/**
	 * Compresses the string's bytes in the platform default charset, copying them in 4096-byte
	 * chunks. A null input throws inside the try, so no stream exists and null is returned.
	 */
	public static byte[] getGZippedString(String stringToGzip) {
		ByteArrayInputStream inputStream = null;
		GZIPOutputStream gzipOut = null;
		ByteArrayOutputStream byteOut = null;
		try {
			inputStream = new ByteArrayInputStream(stringToGzip.getBytes());
			byteOut = new ByteArrayOutputStream();
			gzipOut = new GZIPOutputStream(byteOut);
			byte[] buf = new byte[4096];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				gzipOut.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				// Closing the GZIP stream writes its trailer, so toByteArray below must come after
				// this close.
				if (gzipOut != null) {
					gzipOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (gzipOut != null && byteOut != null) {
			return byteOut.toByteArray();
		} else {
			return null;
		}
	}

	/**
	 * Simple method to check if {@link JsonFetchingTask} is running or not
	 * 
	 * @return <code>true</code> if task is running, <code>false</code> if it is
	 *         not
	 */
	public boolean isRunning() {
		// Returns false while the task is still PENDING as well as after it has FINISHED.
		return this.getStatus() == Status.RUNNING;
	}

	/**
	 * Cancel the current task if it is running
	 */
	public void cancel() {
		if (this.getStatus() != Status.FINISHED) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no listener
			// callback follows.
			this.cancel(true);
		}
	}
}
