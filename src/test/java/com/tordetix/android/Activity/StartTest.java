package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLRecorder;
import com.tordetix.mango.GameGLSurfaceView;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game starts as Android starts it. Run alone (see README) it prints what the screen
 * holds and what reached the native core, then again after one frame of the game's renderer.
 */
@RunWith(GameTestRunner.class)
public class StartTest {
	@Test
	public void gameStartsAndShowsTheCanvas() {
		XuanYuanActivity a = GameRun.start().get();
		ViewGroup content = a.findViewById(100);
		List<String> calls = GameRun.nativeCalls();
		System.out.println("screen:\n" + describe(a.getWindow().getDecorView(), "  "));
		System.out.println("native core received: " + calls);

		assertEquals(GlobalVar.GlobalLayout, content);
		assertTrue(new File(a.getFilesDir(), GlobalVar.ESSENTIAL_FILE_LIST).exists());
		assertEquals("phonemodel(" + android.os.Build.MODEL + ")", calls.get(0));
		assertTrue(MangoApplication.instance.getMIDlet() instanceof NDKMIDlet);
		assertEquals(NDKMIDlet.canvas, Platform.curDisplay);
		View gl = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		assertTrue(gl instanceof GameGLSurfaceView);
		assertTrue(gl.isAttachedToWindow() && gl.isShown());

		// Robolectric runs no GL thread: the view's renderer runs once here as that thread would
		new GLRecorder().frame(ReflectionHelpers.getField(gl, "mRenderer"), gl.getWidth(), gl.getHeight());
		calls = GameRun.nativeCalls();
		System.out.println("native core received after one frame: " + calls);
		assertEquals("nativeRender()", calls.get(calls.size() - 1));
	}

	private static String describe(View v, String indent) {
		StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName()
				+ (v.getId() > 0 ? " #" + v.getId() : "") + " " + v.getWidth() + "x" + v.getHeight() + "\n");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(describe(((ViewGroup) v).getChildAt(i), indent + "  "));
			}
		}
		return sb.toString();
	}
}
