package com.tordetix.android.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does (create, start, resume) and reads what reached the native core
 * stand-in, which prints one "[native] name(args)" line per call to System.err.
 */
public final class GameRun {
	private static final PrintStream REAL_ERR = System.err;
	private static ByteArrayOutputStream captured;

	private GameRun() {
	}

	/** Starts capturing native calls afresh. */
	public static void listen() {
		captured = new ByteArrayOutputStream();
		System.setErr(new PrintStream(captured, true) {
			@Override
			public void println(String x) {
				super.println(x);
				REAL_ERR.println(x);
			}
		});
	}

	/** The native calls seen since listen(), e.g. "addEvent(1006, 0, false)". */
	public static List<String> nativeCalls() {
		idle();
		List<String> calls = new ArrayList<String>();
		for (String line : captured.toString().split("\n")) {
			if (line.startsWith("[native] ")) {
				calls.add(line.substring(9).trim());
			}
		}
		return calls;
	}

	public static ActivityController<XuanYuanActivity> start() {
		listen();
		ActivityController<XuanYuanActivity> c = Robolectric.buildActivity(XuanYuanActivity.class).setup();
		idle();
		return c;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
