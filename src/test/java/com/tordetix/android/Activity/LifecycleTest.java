/*
 * Drives the activity through Robolectric's lifecycle controller and system broadcasts.
 * Platform.isActive, SoundPlayer.allPaused and sound-effect playback must follow pause, stop,
 * restart, resume, window focus, screen state and call state. Screen metrics and the low-memory
 * exit depend on whether the game is active. The MIDlet and canvas survive a restart as the same
 * objects, and a second launched copy finishes itself.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The activity lifecycle reaches the MIDlet, the sounds and the active state. */
@RunWith(GameTestRunner.class)
public class LifecycleTest {
	@Test
	public void pauseRestartResumeAndFocus() {
		ActivityController<XuanYuanActivity> c = GameRun.start();
		MangoApplication app = MangoApplication.instance;
		MIDlet midlet = app.getMIDlet();
		Canvas canvas = NDKMIDlet.canvas;
		// Creates sound effect 7 so it can be played later; effect 8 is never created and plays as
		// 0.
		app.createSoundEffect(7);
		c.pause();
		assertFalse(Platform.isActive);
		assertTrue(SoundPlayer.allPaused);
		// Restart marks the game active again even before resume.
		c.stop().restart();
		assertTrue(Platform.isActive);
		c.resume();
		assertSame(midlet, app.getMIDlet());
		assertSame(canvas, NDKMIDlet.canvas);
		assertSame(canvas, Platform.curDisplay);
		// Without window focus effect 7 does not play; regaining focus unpauses the sounds.
		c.windowFocusChanged(false);
		assertEquals(0, app.playSoundEffect(7));
		c.windowFocusChanged(true);
		assertFalse(SoundPlayer.allPaused);
		assertTrue(app.playSoundEffect(7) != 0);
		assertEquals(0, app.playSoundEffect(8));
		// screen metrics follow a configuration change only while active
		Configuration cfg = new Configuration(c.get().getResources().getConfiguration());
		cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Zeroing the width makes the recompute visible; while active, a configuration change
		// refills it.
		Platform.displayWidth = 0;
		c.configurationChange(cfg);
		assertTrue(Platform.displayWidth > 0);
		// low memory ends the game only when it is not active
		c.get().onLowMemory();
		assertFalse(c.get().isFinishing());
		c.pause();
		Platform.displayWidth = 0;
		cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(cfg);
		assertEquals(0, Platform.displayWidth);
		c.get().onLowMemory();
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void screenAndCallStatePauseSounds() {
		ActivityController<XuanYuanActivity> c = GameRun.start();
		XuanYuanActivity a = c.get();
		// Screen off makes the game inactive and pauses sounds. User present makes it active, but
		// sounds stay paused until window focus returns.
		a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		GameRun.idle();
		assertFalse(Platform.isActive);
		assertTrue(SoundPlayer.allPaused);
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		GameRun.idle();
		assertTrue(Platform.isActive);
		assertTrue(SoundPlayer.allPaused);
		c.windowFocusChanged(true);
		assertFalse(SoundPlayer.allPaused);
		TelephonyManager tm = (TelephonyManager) a.getSystemService(XuanYuanActivity.TELEPHONY_SERVICE);
		// Ringing and off-hook both make the game inactive. Idle makes it active again, but the
		// sounds stay paused.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertFalse(Platform.isActive);
		assertTrue(SoundPlayer.allPaused);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(Platform.isActive);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Platform.isActive);
		assertTrue(SoundPlayer.allPaused);
	}

	@Test
	public void aRelaunchedDuplicateLeavesTheLiveGameInCharge() {
		XuanYuanActivity live = GameRun.start().get();
		// The duplicate is relaunched with FLAG_ACTIVITY_BROUGHT_TO_FRONT and finishes during
		// create.
		Intent relaunch = new Intent(live, XuanYuanActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		XuanYuanActivity duplicate = Robolectric.buildActivity(XuanYuanActivity.class, relaunch).create().get();
		assertTrue(duplicate.isFinishing());
		// the back key's SDK exit flow ends the live game, not the finished duplicate
		live.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		GameRun.idle();
		assertTrue(live.isFinishing());
	}
}
