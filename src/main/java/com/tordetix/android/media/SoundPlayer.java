package com.tordetix.android.media;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * The game's sound effects: one SoundPool, paused and resumed as a whole with the activity.
 */
public class SoundPlayer {
	/** False while the window has no focus: no new effect starts. */
	public static boolean canPlay = true;
	/** True between pauseAll and resumeAll. */
	public static boolean allPaused = false;

	private static SoundPool soundPool;

	public static synchronized SoundPool getSoundPool() {
		if (soundPool == null) {
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
		}
		return soundPool;
	}

	public static synchronized void pauseAll() {
		if (soundPool != null) {
			soundPool.autoPause();
		}
		allPaused = true;
	}

	public static synchronized void resumeAll() {
		if (soundPool != null) {
			soundPool.autoResume();
		}
		allPaused = false;
	}
}
