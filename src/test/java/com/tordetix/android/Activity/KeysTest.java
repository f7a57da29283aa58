/*
 * Checks how key events are split. Releases go to the native core as addEvent or sendKeyPressed
 * calls. Presses go to the application, for back handling and the music volume. key() builds
 * events with a chosen scan code, which shows up as addEvent's second argument. Back handling
 * depends on GlobalVar.formBackAction and the application's lastTime, which the tests set
 * directly.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.view.KeyEvent;

import com.tordetix.android.MangoApplication;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Keys reach the application on press and the native core on release. */
@RunWith(GameTestRunner.class)
public class KeysTest {
	/**
	 * The arguments are down time, event time, action, key code, repeat, meta state, device id and
	 * scan code.
	 */
	private static KeyEvent key(int action, int code, int scan) {
		return new KeyEvent(0, 0, action, code, 0, 0, 0, scan);
	}

	@Test
	public void keyReleasesReachTheCoreAndBackExits() {
		XuanYuanActivity a = GameRun.start().get();
		// Pairs of an Android key code and the event code the core expects; Enter and BUTTON_START
		// both map to 998.
		int[][] keys = { { KeyEvent.KEYCODE_ENTER, 998 }, { KeyEvent.KEYCODE_MENU, 996 },
				{ KeyEvent.KEYCODE_S, 997 }, { KeyEvent.KEYCODE_BUTTON_START, 998 },
				{ KeyEvent.KEYCODE_Y, 995 }, { KeyEvent.KEYCODE_X, 994 } };
		List<String> expected = new ArrayList<String>();
		GameRun.listen();
		// through the window a key reaches the game, not the hidden text field
		a.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X, 45));
		a.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_X, 45));
		assertEquals("", NDKMIDlet.canvas.getGLView().getTextField().getText().toString());
		expected.add("addEvent(994, 45, false)");
		for (int i = 0; i < keys.length; i++) {
			// Each release is handled and sends the mapped code with scan code 30 + i; for
			// example, Menu at i = 1 gives "addEvent(996, 31, false)".
			assertTrue(a.onKeyUp(keys[i][0], key(KeyEvent.ACTION_UP, keys[i][0], 30 + i)));
			expected.add("addEvent(" + keys[i][1] + ", " + (30 + i) + ", false)");
		}
		// Only B reports its release as handled. The two calls added next are all these three
		// releases send to the core.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_B, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B, 48)));
		assertFalse(a.onKeyUp(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, 50)));
		assertFalse(a.onKeyUp(KeyEvent.KEYCODE_Q, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q, 51)));
		expected.add("addEvent(11, 305, false)");
		expected.add("sendKeyPressed(4)");
		assertEquals(expected, GameRun.nativeCalls());

		// a pending form back action swallows one back release; the next runs the SDK exit flow
		KeyEvent back = key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 158);
		((XuanYuanApplication) MangoApplication.instance).lastTime = 1;
		// A pending form back action makes the next back release clear the flag and reset lastTime
		// to 0 without finishing.
		GlobalVar.formBackAction = true;
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		GameRun.idle();
		assertFalse(GlobalVar.formBackAction);
		assertEquals(0, ((XuanYuanApplication) MangoApplication.instance).lastTime);
		assertFalse(a.isFinishing());
		// With no form action pending, the back release runs the exit flow, and the activity
		// finishes once the looper idles.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		GameRun.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void keyPressesGoToTheApplication() {
		XuanYuanActivity a = GameRun.start().get();
		XuanYuanApplication app = (XuanYuanApplication) MangoApplication.instance;
		KeyEvent back = key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 158);
		// The first back press records lastTime, and a second one right after does not finish. A
		// press once lastTime is more than 3000 ms old does finish.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(app.lastTime != 0);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(a.isFinishing());
		app.lastTime = System.currentTimeMillis() - 3001;
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(a.isFinishing());
		GameRun.listen();
		// The menu press is consumed and sends nothing to the core.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 139)));
		assertTrue(GameRun.nativeCalls().isEmpty());
		// volume keys step the music volume within its range
		AudioManager am = (AudioManager) a.getSystemService(XuanYuanActivity.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
		// At the maximum, up stays at the maximum and down lowers by one. At 0, down stays at 0
		// and up raises to 1.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 115)));
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 114)));
		assertEquals(max - 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, 114));
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 115));
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
