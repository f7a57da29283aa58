/*
 * Static state shared across the runtime. MangoApplication's constructor and postCreate fill most
 * fields, and other code reads them. Resource lookup and role position go through pluggable
 * providers that fall back to null and 0 when unset. invoke and invokeAndWait move work onto the
 * event thread through handler, so handler must be set before a call arrives from another thread.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.File;

import javax.microedition.lcdui.Displayable;

public class Platform {
	public static byte[] findResource(String name) {
		return resResolver!=null?resResolver.findResource(name):null;
	}
	public static int getRoleX() {
		return rolePosProvider!=null?rolePosProvider.getRoleX():0;
	}
	public static int getRoleY() {
		return rolePosProvider!=null?rolePosProvider.getRoleY():0;
	}
	
	public static ResourceResolver resResolver;
	public static RolePositionProvider rolePosProvider;
	public static Activity mainActivity;
	public static File baseDir;
	/**
	 * Written by lifecycle, screen-broadcast and call-state callbacks.
	 */
	public static boolean isActive;
	public static Handler handler;
	public static AudioManager audioMgr;
	public static int maxVolume;
	public static String sdkVersion;
	public static Displayable curDisplay;
	public static int displayWidth;
	public static int displayHeight;
	public static int orientation;
	public static Object invokeLock = new Object();
	public static Thread eventThread;
	
	public static boolean autoShowDisplay = true;
	
	public static void restart() {
		if (mainActivity instanceof GameActivity) {
			((GameActivity) mainActivity).restart();
		} else {
			mainActivity.finish();
		}
	}
	
	/**
	 * Runs inline on the event thread; from any other thread it posts and returns at once.
	 */
	public static void invoke(final Runnable r) {
		if (Thread.currentThread() == eventThread) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	/**
	 * The caller holds invokeLock while posting, so the posted runnable cannot enter its
	 * synchronized block until wait releases the lock; notify is therefore issued only after the
	 * caller is waiting. An interrupt ends the wait silently.
	 */
	public static void invokeAndWait(final Runnable r) {
		if (Thread.currentThread() == eventThread) {
			r.run();
		} else {
			Runnable run = new Runnable() {
				public void run() {
					synchronized (invokeLock) {
						r.run();
						invokeLock.notify();
					}
				}
			};
			synchronized (invokeLock) {
				handler.post(run);
				try {
					invokeLock.wait();
				} catch (InterruptedException e) {
				}

			}
		}
	}

	public static void setCurrentDisplay(Displayable o) {
		curDisplay = o;
		if (mainActivity instanceof GameActivity) {
			((GameActivity) mainActivity).setCurrentDisplay(o);
		}
	}

	/**
	 * Keeps Platform's copy and GameActivity's copy of the size in step.
	 */
	public static void setScreenSize(int w, int h) {
		displayWidth = w;
		displayHeight = h;
		GameActivity.displayWidth = w;
		GameActivity.displayHeight = h;
	}

	public static String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Returns an empty string when there is no mobile network info or it carries no extra info.
	 */
	public static String getAPN() {
		ConnectivityManager cm = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info == null) {
			return "";
		}
		String apn = info.getExtraInfo();
		return apn == null ? "" : apn;
	}
	
	/**
	 * Starts at "1.0" and keeps whichever feature version is greater by String.compareTo; for
	 * example, "2.0" and "3.0" give "OpenGL3.0".
	 */
	public static String getGLVersion() {
		FeatureInfo[] infos = mainActivity.getPackageManager().getSystemAvailableFeatures();
		String v = "1.0";
		if (infos != null && infos.length > 0) {
			for (FeatureInfo info : infos) {
				if (v.compareTo(info.getGlEsVersion()) < 0) {
					v = info.getGlEsVersion();
				}
			}
		}
		return "OpenGL" + v;
	}
}
