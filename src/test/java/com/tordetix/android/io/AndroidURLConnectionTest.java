/*
 * Runs AndroidURLConnection against a LoopbackServer and checks both sides. The server echoes the
 * request body after "echo:", sends a text/plain type and "X-Count: 42", and queues each request
 * so server.next() can show what was actually sent. The server is stopped after every test.
 */
package com.tordetix.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

import org.junit.After;
import org.junit.Test;

/** HTTP connections against a loopback server. */
public class AndroidURLConnectionTest {
	private final LoopbackServer server;

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own server on its own
	 * free port.
	 */
	public AndroidURLConnectionTest() throws IOException {
		server = new LoopbackServer();
	}

	@After
	public void stop() {
		server.close();
	}

	@Test
	public void getAndPostWithABody() throws Exception {
		AndroidURLConnection get = new AndroidURLConnection(server.url("/get?x=1"), 5000);
		get.setRequestProperty("X-Game", "12");
		// The request, with the X-Game header set just before, goes out when the response code is
		// first asked for.
		assertEquals(200, get.getResponseCode());
		assertEquals("OK", get.getResponseMessage());
		assertEquals("text/plain", get.getType());
		// Header names match without regard to case: "x-count" and "X-Count" both find 42.
		assertEquals("42", get.getHeaderField("x-count"));
		assertEquals(42, get.getHeaderFieldInt("X-Count", -1));
		// Five bytes, the bare "echo:", because a GET carries no body.
		assertEquals(5, get.getLength());
		assertNull(get.getEncoding());
		assertEquals("echo:", read(get.openDataInputStream()));
		get.close();
		LoopbackServer.Request r = server.next();
		assertEquals("GET /get?x=1 12", r.method + " " + r.uri + " " + r.headers.getFirst("X-Game"));

		AndroidURLConnection post = new AndroidURLConnection(server.url("/post"), 5000);
		post.setRequestMethod(HttpConnection.POST);
		DataOutputStream out = post.openDataOutputStream();
		out.writeBytes("a=1&b=2");
		// The body is written and its stream closed before the response is read.
		out.close();
		assertEquals(200, post.getResponseCode());
		assertEquals("echo:a=1&b=2", read(post.openInputStream()));
		post.close();
		r = server.next();
		assertEquals("POST /post a=1&b=2", r.method + " " + r.uri + " " + new String(r.body, "UTF-8"));
	}

	@Test
	public void requestIsFixedOnceSentAndTimeoutsDefaultToAMinute() throws Exception {
		// A timeout of 0 sets both the connect and read timeouts to 60000 ms.
		AndroidURLConnection c = new AndroidURLConnection(server.url("/"), 0);
		assertEquals(60000, c.connection.getConnectTimeout());
		assertEquals(60000, c.connection.getReadTimeout());
		c.setRequestProperty("X-A", "1");
		assertEquals("1", c.getRequestProperty("X-A"));
		// Reading a response header sends the request. After that, adding a request property
		// throws IOException.
		c.getHeaderField("date");
		assertThrows(IOException.class, () -> c.setRequestProperty("X-B", "2"));
		c.close();

		AndroidURLConnection d = new AndroidURLConnection(server.url("/"), 1500);
		assertEquals(1500, d.connection.getConnectTimeout());
		assertEquals(1500, d.connection.getReadTimeout());
		// Opening and reading the response stream also sends the request, with the same effect.
		read(d.openInputStream());
		assertThrows(IOException.class, () -> d.setRequestProperty("X-B", "2"));
		d.close();
	}

	private static String read(InputStream in) throws IOException {
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}
}
