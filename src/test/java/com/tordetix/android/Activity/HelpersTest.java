/*
 * Checks the static helpers the native core calls. httpGet is run against a local HTTP server.
 * Device facts come from Platform, fed through Robolectric shadows: display DPI, mobile APN, phone
 * number and GL version. restart finishes the activity, and work is handed from another thread to
 * the UI thread through Platform.invoke and invokeAndWait. Every test but the first starts the
 * activity through GameRun, so the helpers have an activity to read from.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The statics the native core calls for help. */
@RunWith(GameTestRunner.class)
public class HelpersTest {
	@Test
	public void httpGetReadsALoopbackPageByLines() throws Exception {
		// The page has a non-ASCII line, a 300-character line of x and "end"; httpGet must return
		// exactly the newline-split lines.
		final String page = "第一行\n" + new String(new char[300]).replace('\0', 'x') + "\nend";
		// Port 0 lets the system choose a free port, read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = page.getBytes("UTF-8");
			// Only /page answers 200. Any other path gets 404 with the same body, and httpGet must
			// throw IOException for it.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/page") ? 200 : 404, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertArrayEquals(page.split("\n"), XuanYuanActivity.httpGet(base + "/page"));
			try {
				XuanYuanActivity.httpGet(base + "/none");
				fail();
			} catch (IOException e) {
				// an error status
			}
		} finally {
			// Stopping in finally closes the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void deviceFactsForTheCore() {
		// The hdpi qualifier gives a density of 240 dpi, which getSystemDPI reports.
		RuntimeEnvironment.setQualifiers("hdpi");
		XuanYuanActivity a = GameRun.start().get();
		assertEquals(240, XuanYuanActivity.getSystemDPI());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// A connected mobile network with no extra info gives "". The APN is its extra info once
		// set, and "" again when there is no mobile network info.
		assertEquals("", Platform.getAPN());
		shadowOf(mobile).setExtraInfo("cmnet");
		assertEquals("cmnet", Platform.getAPN());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("", Platform.getAPN());
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
		assertEquals("13800138000", Platform.getPhoneNumber());
		assertEquals("OpenGL1.0", Platform.getGLVersion());
		FeatureInfo gl = new FeatureInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is ES 2.0 and the
		// report changes from OpenGL1.0 to OpenGL2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf(a.getPackageManager()).addSystemAvailableFeature(gl);
		assertEquals("OpenGL2.0", Platform.getGLVersion());
		Platform.restart();
		assertTrue(a.isFinishing());
	}

	@Test
	public void otherThreadsRunThingsOnTheUiThread() throws Exception {
		GameRun.start();
		final Thread ui = Thread.currentThread();
		final List<Thread> ran = new CopyOnWriteArrayList<Thread>();
		Thread core = new Thread(() -> Platform.invoke(() -> ran.add(Thread.currentThread())));
		core.start();
		core.join(5000);
		// invoke only posts the work; nothing runs until the main looper is idled, and then it
		// runs on the UI thread.
		assertTrue(ran.isEmpty());
		GameRun.idle();
		assertEquals(Arrays.asList(ui), ran);
		core = new Thread(() -> {
			Platform.invokeAndWait(() -> ran.add(Thread.currentThread()));
			ran.add(Thread.currentThread());
			MangoApplication.instance.sendBackKeyDown();
		});
		core.start();
		// The test thread must keep draining the looper while the core thread blocks in
		// invokeAndWait, or that call never returns; the loop gives up after 5 seconds.
		for (long end = System.currentTimeMillis() + 5000; core.isAlive() && System.currentTimeMillis() < end; Thread.sleep(5)) {
			GameRun.idle();
		}
		assertFalse(core.isAlive());
		// The entries are the earlier invoke on the UI thread, the invokeAndWait work on the UI
		// thread, then the core thread's own add after invokeAndWait returned.
		assertEquals(Arrays.asList(ui, ui, core), ran);
		assertTrue(((XuanYuanApplication) MangoApplication.instance).lastTime != 0);
	}
}
