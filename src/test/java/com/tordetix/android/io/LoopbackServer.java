package com.tordetix.android.io;

import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An HTTP server on 127.0.0.1 (a free port) for tests. It records each request and answers 200
 * with "echo:" and the request body, a text/plain type and a header "X-Count: 42".
 */
public final class LoopbackServer implements AutoCloseable {
	public static final class Request {
		public final String method;
		/** As sent: a path, or the whole URL when the request came as to a proxy. */
		public final String uri;
		public final Headers headers;
		public final byte[] body;

		Request(String method, String uri, Headers headers, byte[] body) {
			this.method = method;
			this.uri = uri;
			this.headers = headers;
			this.body = body;
		}
	}

	public final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	private final HttpServer server;

	public LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			requests.add(new Request(ex.getRequestMethod(), ex.getRequestURI().toString(),
					ex.getRequestHeaders(), body));
			byte[] answer = ("echo:" + new String(body, "UTF-8")).getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "text/plain");
			ex.getResponseHeaders().add("X-Count", "42");
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** The next request, waiting up to 10 s for it. */
	public Request next() throws InterruptedException {
		Request r = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull("no request reached the loopback server", r);
		return r;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
