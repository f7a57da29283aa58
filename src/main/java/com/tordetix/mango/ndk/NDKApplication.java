package com.tordetix.mango.ndk;

import android.app.Activity;
import android.app.ActivityManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

/**
 * Host of the native game: OpenGL drawing, the content layout, packaged files, HTTP for the core,
 * sound effects and the role position from the core.
 */
public abstract class NDKApplication extends MangoApplication {
	public static String mSerial;
	protected String mLocalDataPath;

	private final Map<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

	public NDKApplication(Activity main) {
		super(main);
		Canvas.openglMode = true;
		GlobalVar.GlobalContext = main;
	}

	@Override
	public void preCreate(Bundle savedInstanceState) {
		super.preCreate(savedInstanceState);
		mLocalDataPath = context.getFilesDir().getAbsolutePath();
		mSerial = Build.SERIAL;
	}

	@Override
	public void postCreate(Bundle savedInstanceState) {
		super.postCreate(savedInstanceState);
		GlobalVar.GlobalLayout = new FrameLayout(context);
		context.setContentView(GlobalVar.GlobalLayout);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	@Override
	protected String getMIDletClass() {
		return NDKMIDlet.class.getName();
	}

	/** The packaged asset's bytes, or null when there is none. */
	public byte[] loadLocalResource(String name) {
		try {
			return ResManager.getBytesFromInput(context.getAssets().open(name));
		} catch (IOException e) {
			return null;
		}
	}

	/** Copies the packaged asset name into dir under the same name. */
	public void copyPackageFileTo(String name, String dir) throws IOException {
		byte[] data = loadLocalResource(name);
		if (data == null) {
			throw new IOException("no packaged file " + name);
		}
		OutputStream os = new FileOutputStream(new File(dir, name));
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	/** GET; the response body. An HTTP error status throws IOException. */
	public static byte[] httpGet(String url) throws IOException {
		return http(url, null);
	}

	/** POST of data; the response body. */
	public static byte[] httpPost(String url, byte[] data) throws IOException {
		return http(url, data);
	}

	private static byte[] http(String url, byte[] post) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (post != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(post.length);
				OutputStream os = conn.getOutputStream();
				os.write(post);
				os.close();
			}
			InputStream in = conn.getInputStream();
			return ResManager.getBytesFromInput(in);
		} finally {
			conn.disconnect();
		}
	}

	@Override
	protected boolean onKeyMenuDown() {
		// The menu key reaches the core on its release (the activity's onKeyUp).
		return true;
	}

	@Override
	protected boolean onKeyVolumeDown() {
		return stepMusicVolume(-1);
	}

	@Override
	protected boolean onKeyVolumeUp() {
		return stepMusicVolume(1);
	}

	/** Moves the music volume one step, staying within 0..Platform.maxVolume. */
	private static boolean stepMusicVolume(int step) {
		int v = Platform.audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) + step;
		if (v >= 0 && v <= Platform.maxVolume) {
			Platform.audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, v, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}

	@Override
	public boolean isServiceRunning(String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void startAPNS() {
		// This port has no push service.
	}

	@Override
	public void stopAPNS() {
	}

	/** Loads the raw sound resource resId into the game's sound pool. */
	@Override
	public void createSoundEffect(int resId) {
		soundIds.put(resId, SoundPlayer.getSoundPool().load(context, resId, 1));
	}

	/** Plays a loaded effect while sound may play; the stream id, or 0 when nothing plays. */
	@Override
	public int playSoundEffect(int resId) {
		Integer id = soundIds.get(resId);
		if (!SoundPlayer.canPlay || id == null) {
			return 0;
		}
		return SoundPlayer.getSoundPool().play(id, 1f, 1f, 1, 0, 1f);
	}

	@Override
	public int getRoleX() {
		return NDKMain.nativeGetRoleX();
	}

	@Override
	public int getRoleY() {
		return NDKMain.nativeGetRoleY();
	}
}
