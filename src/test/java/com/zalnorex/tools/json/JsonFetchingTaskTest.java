/*
 * Checks how JsonFetchingTask and JsonUtils fetch a URL from a local endpoint and hand the body,
 * without a leading byte order mark, to the listener interface the task was given. The body
 * arrives as a JSONObject, a JSONArray or raw text. One Listener implements all three interfaces
 * and records each callback in got, so the cast at each construction picks the kind of result.
 * next waits for the next entry. Errors arrive as exceptions through onJsonError, and a cancelled
 * task hands nothing.
 */
package com.zalnorex.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.zalnorex.hippopotamus.Host;
import com.zalnorex.tools.LocalEndpoint;
import com.zalnorex.tools.web.HttpUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFetchingTaskTest {
	/**
	 * A fresh endpoint is made for each test instance and stopped in stop after the test.
	 */
	private final LocalEndpoint endpoint = new LocalEndpoint();
	private final List<Object> got = new ArrayList<Object>();
	private final Listener listener = new Listener();

	private class Listener implements JsonObjectResponseListener, JsonArrayResponseListener, JsonStringResponseListener {
		public void onJsonResponse(JSONObject json) {
			got.add("object " + json);
		}

		public void onJsonResponse(JSONArray json) {
			got.add("array " + json);
		}

		public void onJsonResponse(String text) {
			got.add("text " + text);
		}

		public void onJsonError(Exception e) {
			got.add(e);
		}
	}

	@After
	public void stop() {
		endpoint.stop();
	}

	/**
	 * The param's space and ampersand check the encoding: they go out as "hippo+%26+co".
	 */
	private static HttpUrl url(String url, boolean post) {
		HttpUrl u = new HttpUrl(url, post) {
		};
		u.addParam("q", "hippo & co");
		return u;
	}

	private Object next() {
		// The count is taken before waiting, so next returns the first entry added after the call,
		// not an older one.
		int n = got.size();
		assertTrue(Host.runUntil(() -> got.size() > n));
		return got.get(n);
	}

	@Test
	public void postJsonPostsTheFormAndHandsTheObjectWithoutBom() {
		// The body starts with U+FEFF, a byte order mark, and the expected object text shows it
		// was stripped before parsing.
		endpoint.answer("/obj", 200, "\ufeff{\"ok\":true}");
		JsonUtils.postJson(url(endpoint.url("/obj"), true), listener);
		assertEquals("object {\"ok\":true}", next());
		// With POST the params travel as the form body, not in the path.
		assertEquals("POST /obj q=hippo+%26+co", endpoint.requests.get(0));
	}

	@Test
	public void getSendsTheQueryAndHandsArrayOrText() {
		endpoint.answer("/arr", 200, "\ufeff[1,2]");
		// The cast to JsonArrayResponseListener picks the array callback. The same URL cast to
		// JsonStringResponseListener gets the raw text.
		new JsonFetchingTask((JsonArrayResponseListener) listener).execute(url(endpoint.url("/arr"), false));
		assertEquals("array [1,2]", next());
		new JsonFetchingTask((JsonStringResponseListener) listener).execute(url(endpoint.url("/arr"), false));
		assertEquals("text [1,2]", next());
		// With GET the params go in the query string, so the recorded request has nothing after
		// the space.
		assertEquals("GET /arr?q=hippo+%26+co ", endpoint.requests.get(0));
	}

	@Test
	public void emptyBodyFailedConnectionAndBadJsonGoToOnJsonError() {
		endpoint.answer("/empty", 200, "").answer("/bad", 200, "[1,2]");
		new JsonFetchingTask((JsonStringResponseListener) listener).execute(url(endpoint.url("/empty"), false));
		// An empty body is reported with this message rather than handed on as empty text.
		assertEquals("Json is null or empty!", ((Exception) next()).getMessage());
		// An array body given to an object listener fails to parse and yields a JSONException.
		new JsonFetchingTask((JsonObjectResponseListener) listener).execute(url(endpoint.url("/bad"), false));
		assertTrue(next() instanceof JSONException);
		// A stopped endpoint gives a URL whose connection fails, and the failure is reported as an
		// IOException.
		LocalEndpoint closed = new LocalEndpoint();
		closed.stop();
		new JsonFetchingTask((JsonArrayResponseListener) listener).execute(url(closed.url("/"), false));
		assertTrue(next() instanceof IOException);
	}

	@Test
	public void cancelledTaskHandsNothing() {
		CountDownLatch gate = new CountDownLatch(1);
		// The gate holds the answer back, so the request is still in flight when the task is
		// cancelled.
		endpoint.answer("/slow", 200, "{}", gate);
		JsonFetchingTask task = JsonUtils.postJson(url(endpoint.url("/slow"), false), listener);
		assertTrue(Host.runUntil(() -> !endpoint.requests.isEmpty()));
		// cancel returns true while the task runs and false once it has finished. got stays empty
		// even after the gate opens.
		assertTrue(JsonUtils.cancel(task));
		gate.countDown();
		assertTrue(Host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertFalse(JsonUtils.cancel(task));
		assertTrue(got.isEmpty());
	}
}
