/*
 * Drives MzcityApplicationParent through a minimal Game subclass hosted in a StandardActivity,
 * checking config parsing, start-up user reports, dump uploads and the back key. start writes
 * config.txt and a saved dump record, builds the activity, collects the three HTTP requests the
 * game sends at start-up, and waits until two report ids are recorded. restore puts back the proxy
 * properties, the uncaught-exception handler and Canvas.GL_VERSION. The loopback server queues
 * requests, so each test reads them in order with server.next.
 */
package com.tordetix.mango.mzcityex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.StandardActivity;
import com.tordetix.android.io.LoopbackServer;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shaft.android.uc.R;

/**
 * The mzcity parent class through a small subclass in an activity. config.txt, written to the
 * test class path, points the reports and the dump upload at a loopback server; the JVM's HTTP
 * proxy points there too, for the crash dump address written in the code.
 */
@RunWith(GameTestRunner.class)
public class MzcityApplicationParentTest {
	public static class Game extends MzcityApplicationParent {
		public Game(Activity main) {
			super(main);
		}

		@Override
		protected Class<R> getResourceClass() {
			return R.class;
		}

		@Override
		public byte[] findResource(String name) {
			return null;
		}
	}

	/**
	 * The constructor sets the inherited application field, so the Game exists before the
	 * activity's lifecycle runs.
	 */
	public static class GameActivity extends StandardActivity {
		public GameActivity() {
			application = new Game(this);
		}
	}

	private final LoopbackServer server;
	/**
	 * These values are captured when the test object is built, before start changes them, so
	 * restore can return them for later tests.
	 */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	private final String[] proxy = { System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort") };
	private final int glVersion = Canvas.GL_VERSION;
	private File config;
	private File files;
	private GameActivity activity;
	private Game game;
	private final List<LoopbackServer.Request> startRequests = new ArrayList<LoopbackServer.Request>();

	public MzcityApplicationParentTest() throws Exception {
		server = new LoopbackServer();
	}

	@Before
	public void start() throws Exception {
		// With the proxy set, the game's request to the fixed crash dump address reaches the
		// loopback server with the full URL as its request target.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		config = new File(new File(getClass().getResource("/robolectric.properties").toURI()).getParentFile(), "config.txt");
		// The file exercises the parser. Comment lines, blank lines and a line without '=' are
		// skipped, spaces around key and value are trimmed, a bare CR ends a line, and the
		// commented dumpUrl is ignored. The test expects the first channel, TEST01, to win over
		// the later LAST.
		Files.write(config.toPath(), ("# settings\r\n\r\nno setting\r\n channel =TEST01\r"
				+ "dumpUrl=" + server.url("/dump") + "\r\n#dumpUrl=http://203.0.113.9/x\r\n"
				+ "userReportUrl=" + server.url("/report") + "\r\nchannel=LAST").getBytes("UTF-8"));
		files = RuntimeEnvironment.getApplication().getFilesDir();
		// Deleting the record of sent report ids makes the start-up reports go out again and lets
		// awaitReported count from zero.
		new File(files, "send_init_report.dat").delete();
		// The saved dump record holds an int, the name of the minidump file, and trailing bytes.
		// The upload must carry the named file and these values, and afterwards both files must be
		// gone.
		DataOutputStream dump = new DataOutputStream(new FileOutputStream(new File(files, "dumpFile.dat")));
		dump.writeInt(7);
		dump.writeUTF("crash1");
		dump.writeBytes("tail");
		dump.close();
		Files.write(new File(files, "crash1.dat").toPath(), "minidump".getBytes("UTF-8"));

		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		game = (Game) NDKApplication.instance;
		// Start-up sends three requests, two report GETs and the dump POST, in no fixed order, so
		// the test sorts them by method.
		for (int i = 0; i < 3; i++) {
			startRequests.add(server.next());
		}
		awaitReported(2);
	}

	@After
	public void restore() {
		for (int i = 0; i < 2; i++) {
			String key = i == 0 ? "http.proxyHost" : "http.proxyPort";
			// System.setProperty rejects a null value, so a property that was unset before is
			// cleared instead.
			if (proxy[i] == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, proxy[i]);
			}
		}
		Thread.setDefaultUncaughtExceptionHandler(handler);
		Canvas.GL_VERSION = glVersion;
		server.close();
		config.delete();
	}

	@Test
	public void startReadsConfigReportsOncePerIdAndUploadsTheLastDump() throws Exception {
		assertEquals(List.of("TEST01", server.url("/dump"), server.url("/report")),
				List.of(game.channelCode, game.dumpUrl, game.userReportUrl));
		Set<String> reports = new HashSet<String>();
		LoopbackServer.Request upload = null;
		for (LoopbackServer.Request r : startRequests) {
			if (r.method.equals("POST")) {
				upload = r;
			} else {
				reports.add(r.uri);
			}
		}
		assertEquals(Set.of(report(-119), report(-109)), reports);

		assertEquals("/dump", upload.uri);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(upload.body));
		// The header carries the first channel and the dump name from dumpFile.dat. After the
		// payload the test expects 8, then the file's own 7 and its tail.
		assertEquals("pipdump03 mzcity 6.1.1 TEST01 " + NDKApplication.mSerial + " crash1", header(in));
		assertEquals("minidump", payload(in));
		assertEquals(8, in.readInt());
		assertEquals(7, in.readInt());
		assertEquals("tail", new String(in.readAllBytes(), "UTF-8"));
		assertFalse(new File(files, "dumpFile.dat").exists() || new File(files, "crash1.dat").exists());

		// -119 was already reported and "five" is not a number, so only "5" sends a request. The
		// record grows to three ids, and no other request is queued.
		game.operate("SendUserReport", "-119");
		game.operate("SendUserReport", "five");
		game.operate("SendUserReport", "5");
		assertEquals(report(5), server.next().uri);
		awaitReported(3);
		assertNull(server.requests.poll());
	}

	@Test
	public void javaCrashDumpGoesToTheAddressInTheCode() throws Exception {
		assertNotSame(handler, Thread.getDefaultUncaughtExceptionHandler());
		game.sendjavadump(new IllegalStateException("boom"));
		LoopbackServer.Request r = server.next();
		assertEquals("http://203.0.113.1:7070/BreakpadServer/dumpupload_java", r.uri);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.body));
		assertTrue(header(in).startsWith("pipdump03 mzcity 6.1.1 TEST01 " + NDKApplication.mSerial + " javadump"));
		String trace = payload(in);
		assertTrue(trace.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(trace.endsWith("\n" + Build.MODEL));
		assertEquals(23, in.readInt());
		assertEquals(0, in.readInt());
		assertEquals("javaPrintStackTrace", new String(in.readAllBytes(), "UTF-8"));
	}

	@Test
	public void backKeyGoesToTheFormOrAsksToExit() {
		Display display = Display.getDisplay(game.getMIDlet());
		Form form = new Form("Bag");
		Command back = new Command("Back", Command.BACK, 0);
		form.addCommand(back);
		List<Command> fired = new ArrayList<Command>();
		form.setCommandListener((c, d) -> fired.add(c));
		display.setCurrent(form);
		pressBack();
		assertEquals(List.of(back), fired);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// On the game canvas the back key opens the exit dialog. Its negative button keeps the
		// activity, and the positive one finishes it.
		display.setCurrent(NDKMIDlet.canvas);
		pressBack();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(MZCityConst.NOTICE_CONTENT, shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameRun.idle();
		assertFalse(activity.isFinishing());
		pressBack();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		assertTrue(activity.isFinishing());
	}

	private void pressBack() {
		// Idling before and after drains the main looper, so work the key posts has run before the
		// asserts.
		GameRun.idle();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameRun.idle();
	}

	/**
	 * This builds the report URL the server should see for an id, with the serial, both models and
	 * the channel from config.txt.
	 */
	private static String report(int id) {
		return "/report?game=12&action=" + id + "&cid=" + NDKApplication.mSerial + "&version=6.1.1&model="
				+ GlobalVar.getUIModel() + "&pmodel=" + Build.MODEL + "&channel=TEST01";
	}

	/** Waits (5 s at most) until n report ids are recorded. */
	private void awaitReported(int n) throws InterruptedException {
		File f = new File(files, "send_init_report.dat");
		// The loop polls every 25 ms, at most 200 times, and takes the file's length in bytes as
		// the count of recorded ids.
		for (int i = 0; i < 200 && f.length() < n; i++) {
			Thread.sleep(25);
		}
		assertEquals(n, f.length());
	}

	/** "pipdump", the version and the five strings of a dump packet, space-separated. */
	private static String header(DataInputStream in) throws Exception {
		// The 9-byte magic is read raw, not as a UTF string like the five fields after it.
		byte[] magic = new byte[9];
		in.readFully(magic);
		StringBuilder sb = new StringBuilder(new String(magic, "UTF-8"));
		for (int i = 0; i < 5; i++) {
			sb.append(' ').append(in.readUTF());
		}
		return sb.toString();
	}

	/** The gzipped payload after its length. */
	private static String payload(DataInputStream in) throws Exception {
		// The length int tells how many gzip bytes follow. Reading exactly that many leaves the
		// stream at the fields after the payload.
		byte[] zipped = new byte[in.readInt()];
		in.readFully(zipped);
		return new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), "UTF-8");
	}
}
