/*
 * Bridges an Android activity to a MIDlet. The constructor publishes this object and the activity
 * into static fields and Platform hooks. The host activity then forwards its lifecycle, menu,
 * focus and key callbacks to the pre/post methods here. postCreate fills shared Platform state
 * (handler, event thread, audio, base dir) and registers screen and call-state listeners that flip
 * Platform.isActive and pause sounds; postDestroy unregisters them. The MIDlet is built lazily on
 * the first postResume through createMIDlet and is then paused, restarted and destroyed along with
 * the activity.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordetix.android.lcdui.Toolkit;
import com.tordetix.android.media.SoundPlayer;
import com.tordetix.android.opengl.GLTextureManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public abstract class MangoApplication implements Toolkit,
		ResourceResolver, RolePositionProvider {
	/**
	 * Static so code without a reference to this object can reach the activity; the constructor
	 * overwrites it.
	 */
	public static Activity context;
	public static MangoApplication instance;
	protected MIDlet midlet;
	protected View defaultView;
	private static Font DEFAULT_FONT;
	/**
	 * Holds an options menu that arrived before the MIDlet existed; createMIDlet hands it to the
	 * MIDlet and clears it.
	 */
	protected Menu menu;
	protected BroadcastReceiver broadcastReceiver;
	/**
	 * Kept so postDestroy can unregister the same listener object it registered.
	 */
	private PhoneStateListener teleListener;

	public MIDlet getMIDlet() {
		return midlet;
	}

	public Handler getHandler() {
		return Platform.handler;
	}

	public void invoke(final Runnable r) {
		Platform.invoke(r);
	}

	public void invokeAndWait(final Runnable r) {
		Platform.invokeAndWait(r);
	}

	/**
	 * Each new instance replaces the static instance, context and Platform hooks, so static code
	 * always reaches the most recently constructed one.
	 */
	public MangoApplication(Activity main) {
		instance = this;
		context = main;
		Platform.mainActivity = main;
		Platform.resResolver = this;
		Platform.rolePosProvider = this;
	}
	
	
	public void preCreate(Bundle savedInstanceState) {
		Platform.sdkVersion = android.os.Build.VERSION.SDK;
	}
	
	
	/**
	 * setDefaultTypeface reads DEFAULT_FONT, so it depends on this having run first.
	 */
	public void postCreate(Bundle savedInstanceState) {
		DEFAULT_FONT = Font.getDefaultFont();
		Platform.baseDir = context.getBaseContext().getFilesDir();
		if (Canvas.openglMode) {
			GLTextureManager.init(context);
		}
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(teleListener = new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);
		// The handler and eventThread are captured on the calling thread, which is the main thread
		// when reached from onCreate; Platform.invoke compares against eventThread to decide
		// between running inline and posting to this handler.
		Platform.handler = new Handler();
		Platform.eventThread = Thread.currentThread();
		Platform.audioMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		Platform.maxVolume = Platform.audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View view = context.getWindow().getDecorView();
		view.setSystemUiVisibility(view.getSystemUiVisibility() 
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen off marks the app inactive and pauses all sounds, while screen on or unlock only
		// marks it active; sound is resumed later by wakeup when the window regains focus.
		broadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String s = intent.getAction();
				if (s.equals(Intent.ACTION_SCREEN_OFF)) {
					Platform.isActive = false;
					SoundPlayer.pauseAll();
					activeStateChanged(false);
				} else if (s.equals(Intent.ACTION_SCREEN_ON)) {
					Platform.isActive = true;
					activeStateChanged(true);
				} else if (s.equals(Intent.ACTION_USER_PRESENT)) {
					Platform.isActive = true;
					activeStateChanged(true);
				}
			}
		};
		context.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Resumes sounds only when pauseAll left them all paused, and re-enables new playback that
	 * lost focus had blocked.
	 */
	public void wakeup() {
		Platform.isActive = true;
		SoundPlayer.canPlay = true;
		if (SoundPlayer.allPaused) {
			SoundPlayer.resumeAll();
		}
	}

	public void preResume() {

	}
	
	/**
	 * On the first resume the MIDlet is created and a start failure is only printed; on later
	 * resumes a start failure is rethrown. If createMIDlet returns null, midlet stays null and
	 * creation is tried again on the next resume.
	 */
	public void postResume() {
		Platform.isActive = true;
		if (midlet == null) {
			midlet = createMIDlet();
			if (midlet != null) {
				try {
					midlet.doStartApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				midlet.doStartApp();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("couldn't start MIDlet");
			}
		}
	}

	public void postPause() {

	}
	
	/**
	 * If doPauseApp throws, the RuntimeException skips the lines below, so isActive stays true and
	 * sounds keep playing.
	 */
	public void prePause() {
		try {
			if (midlet != null) {
				midlet.doPauseApp();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("unable to freeze app", e);
		}
		Platform.isActive = false;
		SoundPlayer.pauseAll();
	}

	public void postStart() {

	}
	
	/**
	 * midlet is cleared only after doDestroyApp returns normally.
	 */
	public void preDestory() {
		try {
			if (midlet != null) {
				midlet.doDestroyApp(true);
				midlet = null;
			}
		} catch (Exception e) {
			throw new RuntimeException("unable to destroy", e);
		}
	}

	/**
	 * Releases GL textures first, then removes the screen receiver and the call-state listener
	 * that postCreate registered.
	 */
	public void postDestroy() {
		if (Canvas.openglMode) {
			try {
				GLTextureManager.clear();
				GLTextureManager.update(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		context.unregisterReceiver(broadcastReceiver);
		((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener,
				PhoneStateListener.LISTEN_NONE);
	}

	public void postRestart() {
		Platform.isActive = true;
	}

	/**
	 * Reads the default display size and rotation into Platform; called before the MIDlet is
	 * created and again on configuration changes.
	 */
	public void initScreen() {
		Display defaultDisplay = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Platform.displayWidth = defaultDisplay.getWidth();
		Platform.displayHeight = defaultDisplay.getHeight();
		Platform.orientation = defaultDisplay.getOrientation();
	}

	/**
	 * A missing or unreadable jad.properties is swallowed and leaves props empty. Every entry is
	 * copied into the system properties, replacing keys of the same name. microedition.platform is
	 * written afterwards, so it overrides any value from the file, giving for example
	 * "Android.<model>-<release>". The DEFAULT_* statics are set before the class is instantiated,
	 * so they are already in place while the MIDlet is being constructed.
	 */
	protected MIDlet createMIDlet() {
		initScreen();
		Properties props = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/jad.properties")) {
			props.load(in);
		} catch (Exception e) {
		}
		Properties sysProps = System.getProperties();
		Enumeration<Object> e = props.keys();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			sysProps.put(o, props.get(o));
		}
		sysProps.put("microedition.platform", "Android." + android.os.Build.MODEL
				+ "-" + android.os.Build.VERSION.RELEASE);
		String cls = getMIDletClass();
		ClassLoader classLoader = context.getClassLoader();
		MIDlet.DEFAULT_ACTIVITY = context;
		MIDlet.DEFAULT_TOOLKIT = this;
		MIDlet.DEFAULT_APPLICATION_PROPERTIES = props;
		MIDlet midlet;
		try {
			midlet = (MIDlet) Class.forName(cls, true, classLoader)
					.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException("unable to load class " + cls, ex);
		}
		if (menu != null) {
			midlet.setMenu(menu);
			menu = null;
		}
		return midlet;
	}

	protected abstract String getMIDletClass();

	/**
	 * While inactive, a configuration change does not refresh the stored screen size.
	 */
	public void postConfigurationChanged(Configuration newConfig) {
		if (Platform.isActive) {
			initScreen();
		}
	}

	/**
	 * Finishes the activity under memory pressure only when it is not active.
	 */
	public void postLowMemory() {
		if (!Platform.isActive) {
			context.finish();
		}
	}

	/**
	 * Routes the menu to the MIDlet if it exists; otherwise it is parked in the field until
	 * createMIDlet.
	 */
	public void preCreateOptionsMenu(Menu menu) {
		if (midlet != null) {
			midlet.setMenu(menu);
		} else {
			this.menu = menu;
		}
	}

	/**
	 * Losing focus only blocks new sounds through canPlay and does not pause sounds already
	 * playing.
	 */
	public void postWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			wakeup();
		} else {
			SoundPlayer.canPlay = false;
		}
	}

	/**
	 * Returns true only when one of the four handled keys' handlers consumed the event; any other
	 * key returns false, so StandardActivity passes it on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rc = onKeyBackDown();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			rc = onKeyMenuDown();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			rc = onKeyVolumeDown();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			rc = onKeyVolumeUp();
		}
		return rc;
	}

	protected abstract boolean onKeyBackDown();

	protected abstract boolean onKeyMenuDown();

	protected abstract boolean onKeyVolumeDown();

	protected abstract boolean onKeyVolumeUp();

	/**
	 * Hook called from the screen broadcast receiver after isActive has been updated.
	 */
	protected void activeStateChanged(boolean active) {

	}

	public abstract boolean isServiceRunning(String className);

	public abstract void startAPNS();

	public abstract void stopAPNS();

	protected abstract Class getResourceClass();
	
	// Resolves a dotted name (nested class path, then field) against the resource class
	public int getResourceId(String name) {
		// For "layout.main" the loop first finds the nested class whose name ends in "$layout",
		// then reads the public static int field "main" from it. A one-part name such as "foo"
		// reads a field straight from the resource class.
		String[] names = name.split("\\.");
		Class cls = getResourceClass();
		for (int i=0;i<names.length;i++) {
			String n = names[i];
			Class clz = null;
			if (i < names.length -1) {
				Class[] classes = cls.getDeclaredClasses();
				for (int j=0;j<classes.length;j++) {
					Class c = classes[j];
					// Nested class names take the form Outer$Inner, so the match uses the "$"
					// suffix.
					if (c.getName().endsWith("$" + n)) {
						clz = c;
						break;
					}
				}
				if (clz == null) {
					throw new RuntimeException("no class " + name + "(" + n + ") in " + cls.getName());
				}
			} else {
				Field f;
				try {
					f = cls.getField(n);
					// getInt(null) only works on static fields; an instance field, a non-int field
					// or a missing field all end in the RuntimeException below.
					return f.getInt(null);
				} catch (Exception e) {
					throw new RuntimeException("no field " + n + " in " + cls.getName());
				}
			}
			cls = clz;
		}
		// Reached only when split yields no parts, as with a name made only of dots.
		throw new RuntimeException("no resource " + name);
	}

	/**
	 * Reads the live view size, so it reports 0 before layout and fails if a subclass never set
	 * defaultView.
	 */
	public int getScreenHeight() {
		return defaultView.getHeight();
	}

	public int getScreenWidth() {
		return defaultView.getWidth();
	}

	public View getDefaultView() {
		return defaultView;
	}

	public View inflate(int id) {
		// Inflated without a parent, so the caller must attach the view.
		return context.getLayoutInflater().inflate(id, null, false);
	}
	
	public void setDefaultTypeface(TextView tv) {
		tv.setTypeface(DEFAULT_FONT .getTypefacePaint().getTypeface());
		tv.setTextSize(Font.SIZE_LARGE);
	}
	
	/**
	 * Blocks until the back key has been dispatched on the main thread, where it flows back
	 * through onKeyDown.
	 */
	public void sendBackKeyDown() {
		invokeAndWait(new Runnable(){
			public void run() {
				context.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}

		});
	}
	
	/**
	 * The string forms do nothing and return 0 unless a subclass overrides them.
	 */
	public void createSoundEffect(String alias){
	}
	
	public abstract void createSoundEffect(int resId);
	
	public int playSoundEffect(String alias) {
		return 0;
	}
	
	public abstract int playSoundEffect(int resId);
	
	/**
	 * Ringing pauses all sounds and marks the app inactive; idle marks it active again without
	 * resuming sounds; off-hook only logs.
	 */
	class TeleListener extends PhoneStateListener {
		private static final String TAG = "Telephony";
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				Log.e(TAG, "CALL_STATE_IDLE");
				Platform.isActive = true;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e(TAG, "CALL_STATE_OFFHOOK");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				Log.e(TAG, "CALL_STATE_RINGING");
				SoundPlayer.pauseAll();
				Platform.isActive = false;
				break;
			default:
				break;
			}
		}
	}

}
