/*
 * Drives the game's hidden EditText the way an input method would and checks what the native core
 * is told. Those calls arrive from the GL thread, so results are polled with a time limit rather
 * than read at once. The first test commits and deletes through an InputConnection and reads the
 * recorded native calls. The second installs a mocked InputMethodManager that reports fullscreen
 * mode and reads the "[native]" lines written to stderr. Each test starts the game before taking
 * the text field from the canvas's GL view.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tordetix.mango.GameGLSurfaceView;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/** IME text input to the native core, which gets it on the GL thread. */
@RunWith(GameTestRunner.class)
public class TextInputTest {
	/** The native calls once n have come from the GL thread (at most 5 s). */
	private static List<String> awaitCalls(int n) throws InterruptedException {
		List<String> calls = GameRun.nativeCalls();
		// Polls every 5 ms until n calls are recorded or 5 s pass. A timeout still returns the
		// shorter list, so it fails in the caller's assertEquals rather than throwing here.
		for (long end = System.currentTimeMillis() + 5000; calls.size() < n && System.currentTimeMillis() < end; Thread.sleep(5)) {
			calls = GameRun.nativeCalls();
		}
		return calls;
	}

	@Test
	public void keyboardCallFillsTheFieldAndEditsReachTheCore() throws Exception {
		XuanYuanActivity a = GameRun.start().get();
		EditText field = NDKMIDlet.canvas.getGLView().getTextField();
		GameRun.listen();
		// The test expects this one call to put "ab" in the field, focus it and show the soft
		// keyboard.
		GameGLSurfaceView.openIMEKeyboard("ab");
		assertEquals("ab", field.getText().toString());
		assertTrue(field.isFocused());
		assertTrue(shadowOf((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		// Builds the connection an input method would use to edit the field.
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		ic.commitText("cd", 1);
		// Removes one character before the cursor: "abcd" becomes "abc". The core receives a
		// single nativeDeleteBackward for it, after the insert.
		ic.deleteSurroundingText(1, 0);
		assertEquals(Arrays.asList("nativeInsertText(cd)", "nativeDeleteBackward()"), awaitCalls(2));
		assertEquals("abc", field.getText().toString());
	}

	@Test
	public void fullscreenEditorActionSendsTheWholeText() throws Exception {
		XuanYuanActivity a = GameRun.start().get();
		InputMethodManager imm = mock(InputMethodManager.class);
		when(imm.isFullscreenMode()).thenReturn(true);
		((ShadowContextImpl) Shadow.extract(a.getBaseContext())).setSystemService(Context.INPUT_METHOD_SERVICE, imm);
		EditText field = NDKMIDlet.canvas.getGLView().getTextField();
		GameGLSurfaceView.openIMEKeyboard("ab");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Autoflush makes each logged native call reach the buffer as soon as it is printed.
		System.setErr(new PrintStream(err, true));
		field.append("c");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Whether or not the field already ends in a newline, each DONE must produce the same
		// three lines: two backward deletes, then the whole text ending in one newline.
		field.append("\n");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		String twice = "[native] nativeDeleteBackward()\n[native] nativeDeleteBackward()\n[native] nativeInsertText(abc\n)\n";
		// Waits, at most 5 s, until both copies of the expected output have been written.
		for (long end = System.currentTimeMillis() + 5000; err.size() < 2 * twice.length() && System.currentTimeMillis() < end; Thread.sleep(5)) {
		}
		assertEquals(twice + twice, err.toString());
	}
}
