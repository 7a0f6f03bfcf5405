/*
 * Sends real requests to servers on 127.0.0.1. The first is a GET whose parameter must come out
 * percent-encoded; the second is a file upload whose body must open with the boundary named in its
 * Content-Type header.
 */
package com.zalnorex.hippopotamus.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zalnorex.tools.LocalEndpoint;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

	@Test
	public void getEncodesNamesAndValues() {
		LocalEndpoint endpoint = new LocalEndpoint().answer("/index.php", 200, "ok");
		HttpGetRequest request = new HttpGetRequest(endpoint.url("/index.php"));
		request.addParam("q", "fish & chips=1");
		assertEquals("ok\n", request.sendRequest());
		// Spaces become %20 rather than +, and & and = are escaped so they cannot split the query.
		// The trailing space is LocalEndpoint's separator before an empty body.
		assertEquals("GET /index.php?q=fish%20%26%20chips%3D1 ", endpoint.requests.get(0));
		endpoint.stop();
	}

	@Test
	public void uploadNamesTheBoundaryItsBodyUses() throws Exception {
		String[] sent = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/up", ex -> {
			sent[0] = ex.getRequestHeaders().getFirst("Content-Type");
			sent[1] = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		File image = File.createTempFile("photo", ".jpg");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		new HttpPostRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/up").sendRequest("photo", image.getPath());
		server.stop(0);
		// Everything after boundary= in the header is taken as the boundary. The body's first line
		// must therefore be two dashes, that boundary, then CRLF.
		String boundary = sent[0].substring(sent[0].indexOf("boundary=") + "boundary=".length());
		assertTrue(sent[0].startsWith("multipart/form-data"));
		assertTrue(sent[1], sent[1].startsWith("--" + boundary + "\r\n"));
	}
}
