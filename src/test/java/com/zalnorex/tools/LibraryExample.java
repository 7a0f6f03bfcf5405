/*
 * Prints each result with System.out instead of asserting it. It covers HttpUrl query and form
 * encoding, base64, a gzip round trip, a multipart length and a JSON fetch. The fetch runs against
 * a LocalEndpoint, and the looper runs until the listener has recorded either a response or an
 * error.
 */
package com.zalnorex.tools;

import com.zalnorex.hippopotamus.Host;
import com.zalnorex.tools.json.JsonArrayResponseListener;
import com.zalnorex.tools.json.JsonFetchingTask;
import com.zalnorex.tools.text.TextUtils;
import com.zalnorex.tools.web.HttpUrl;
import com.zalnorex.tools.web.MultipartEntity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example (README), kept out of the test run: makes a few of its calls on input of
 * its own, one of them against a local endpoint it starts, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		HttpUrl search = new HttpUrl("http://127.0.0.1/search", false) {
		};
		search.addParam("city", "Saint-Denis & co");
		// Integer and boolean values go through the same addParam as strings.
		search.addParam("page", 2);
		search.addParam("open", true);
		System.out.println("HttpUrl query:    " + search);
		System.out.println("HttpUrl form:     " + EntityUtils.toString(search.getUrlEncodedFormEntity()));

		System.out.println("base64:           " + TextUtils.base64("hippo"));
		byte[] gzipped = JsonFetchingTask.getGZippedString("{\"hippo\":true}");
		System.out.println("gzip round trip:  " + gzipped.length + " bytes -> "
				+ TextUtils.convertStreamToString(new ByteArrayInputStream(gzipped), true));

		MultipartEntity multipart = new MultipartEntity();
		multipart.addPart("name", "hippo");
		System.out.println("multipart length: " + multipart.getContentLength() + " bytes");

		LocalEndpoint endpoint = new LocalEndpoint().answer("/restos", 200, "[{\"name\":\"Opera\"},{\"name\":\"Bastille\"}]");
		HttpUrl restos = new HttpUrl(endpoint.url("/restos"), false) {
		};
		restos.addParam("zip", "75009");
		List<Object> got = new ArrayList<Object>();
		new JsonFetchingTask(new JsonArrayResponseListener() {
			public void onJsonResponse(JSONArray json) {
				// Both callbacks add to got, so the wait below ends on either a reply or a
				// failure, and got.get(0) prints whichever came first.
				got.add(json);
			}

			public void onJsonError(Exception e) {
				got.add(e);
			}
		}).execute(restos);
		Host.runUntil(() -> !got.isEmpty());
		// trim drops the trailing space LocalEndpoint leaves when a request has no body.
		System.out.println("JsonFetchingTask: " + got.get(0) + " (the endpoint got " + endpoint.requests.get(0).trim() + ")");
		endpoint.stop();
	}
}
