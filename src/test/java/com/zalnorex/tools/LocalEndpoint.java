package com.zalnorex.tools;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * A local HTTP endpoint for the library's tests and example, on 127.0.0.1 and a free port: each
 * path answers a fixed status and body, and every request is kept as "METHOD /path?query body".
 */
public final class LocalEndpoint {
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LocalEndpoint() {
		try {
			// Loopback only. Port 0 picks a free port, so endpoints never clash.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// Daemon threads, so an endpoint that is never stopped does not keep the JVM alive. A
		// cached pool lets other requests go on while a gated one waits.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public LocalEndpoint answer(String path, int status, String body) {
		return answer(path, status, body, null);
	}

	/** As answer, but each request waits for gate to open (when not null) before the reply. */
	public LocalEndpoint answer(String path, int status, String body, CountDownLatch gate) {
		server.createContext(path, ex -> reply(ex, status, body, gate));
		return this;
	}

	private void reply(HttpExchange ex, int status, String body, CountDownLatch gate) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		// The request is recorded before the gate, so a test can see it while its reply is held
		// back.
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (query == null ? "" : "?" + query)
				+ " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		try {
			if (gate != null) {
				gate.await();
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set and replies anyway.
			Thread.currentThread().interrupt();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// An empty body is sent with length -1, meaning no body. Any other body is sent with its
		// exact byte length.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public void stop() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
