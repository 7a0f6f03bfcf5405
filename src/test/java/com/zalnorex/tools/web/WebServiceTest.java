/*
 * Checks that WebService posts a JSON request to the URL of its current mode and hands the status
 * code and answer to a listener. Each test sets the three URLs it needs on the instance from
 * getInstance. post sends a request and waits for one answer, and afterEarlierTasks waits for the
 * tasks already queued. Error statuses arrive as WebServiceErrorException. After removeListener or
 * cancelTask nothing is heard.
 */
package com.zalnorex.tools.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.zalnorex.hippopotamus.Host;
import com.zalnorex.tools.LocalEndpoint;
import com.zalnorex.tools.web.WebService.RequestListener;
import com.zalnorex.tools.web.WebService.WebServicesUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	private final LocalEndpoint endpoint = new LocalEndpoint();
	private final WebService ws = WebService.getInstance(RuntimeEnvironment.getApplication());
	private final List<Object> got = new ArrayList<Object>();
	/**
	 * Records "code result" for each answer; successful answers arrive here with code 0.
	 */
	private final RequestListener listener = (code, result) -> got.add(code + " " + result);

	@After
	public void stop() {
		endpoint.stop();
	}

	/**
	 * Takes the oldest answer off got, so the next call waits for a new one.
	 */
	private Object post(String request) {
		ws.postJSONRequest(request, "1.0", "android", "robolectric", listener);
		assertTrue(Host.runUntil(() -> !got.isEmpty()));
		return got.remove(0);
	}

	/** Waits until an AsyncTask started now has finished: tasks run one after the other. */
	private static void afterEarlierTasks() {
		boolean[] done = new boolean[1];
		// The empty task does no work. Its onPostExecute marks the point when the tasks queued
		// before it on AsyncTask's serial executor have ended.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		assertTrue(Host.runUntil(() -> done[0]));
	}

	@Test
	public void eachModePostsToItsUrlAndHandsTheAnswer() {
		endpoint.answer("/prod", 200, "p").answer("/pre", 200, "pp").answer("/test", 200, "t");
		ws.setUrls(endpoint.url("/prod"), endpoint.url("/pre"), endpoint.url("/test"));
		// Before any setMode call in this test, the post reaches the second URL, "/pre".
		assertEquals("0 pp", post("hello"));
		ws.setMode(WebServicesUrl.PROD);
		assertEquals("0 p", post("hello"));
		ws.setMode(WebServicesUrl.TEST);
		assertEquals("0 t", post("hello"));
		// The request is form-encoded. jsonStream holds a one-element array of an object with the
		// request name, and appVersion, platform and model follow.
		assertEquals("POST /pre jsonStream=%5B%7B%22request%22%3A%22hello%22%7D%5D&appVersion=1.0&platform=android&model=robolectric",
				endpoint.requests.get(0));
	}

	@Test
	public void errorStatusReachesTheListenerAsException() throws Exception {
		endpoint.answer("/err", 500, "");
		ws.setUrls(endpoint.url("/err"), endpoint.url("/err"), endpoint.url("/err"));
		// This overload also takes a JSONObject, which is sent inside jsonStream, as the check for
		// "id":7 in the recorded body shows.
		ws.postJSONRequest("hello", new JSONObject().put("id", 7), "1.0", "android", "robolectric",
				(code, result) -> got.add(result));
		assertTrue(Host.runUntil(() -> !got.isEmpty()));
		// A 500 status arrives as the result itself: a WebServiceErrorException holding the code.
		assertEquals(500, ((WebServiceErrorException) got.get(0)).errorCode);
		assertTrue(endpoint.requests.get(0).contains("%22id%22%3A7"));
	}

	@Test
	public void removedListenerAndCancelledTaskHearNothing() {
		CountDownLatch gate = new CountDownLatch(1);
		endpoint.answer("/ok", 200, "ok").answer("/slow", 200, "late", gate);
		ws.setUrls(endpoint.url("/ok"), endpoint.url("/slow"), endpoint.url("/ok"));
		ws.setMode(WebServicesUrl.PROD);
		// The listener is removed right after the PROD post, and waiting for earlier tasks lets
		// that answer come back unheard.
		ws.postJSONRequest("hello", "1.0", "android", "robolectric", listener);
		ws.removeListener();
		afterEarlierTasks();
		ws.setMode(WebServicesUrl.PREPROD);
		ws.postJSONRequest("hello", "1.0", "android", "robolectric", listener);
		// Both requests have reached the endpoint. The gate holds back the slow one, so cancelTask
		// cancels it while it is in flight.
		assertTrue(Host.runUntil(() -> endpoint.requests.size() == 2));
		ws.cancelTask();
		gate.countDown();
		afterEarlierTasks();
		// Neither the answer that came after removeListener nor the late one that came after
		// cancelTask reached the listener.
		assertTrue(got.isEmpty());
	}
}
