/*
 * Activity base that forwards each lifecycle, menu, focus, key and configuration callback to the
 * MangoApplication in application. A subclass must assign application before onCreate, because it
 * is used immediately. Pre hooks run before the super call and post hooks after it, so preCreate
 * runs before Activity setup and postCreate after.
 */
package com.tordetix.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;

public class StandardActivity extends Activity {
	protected MangoApplication application;
	@Override
	public void onCreate(Bundle icicle) {
		Log.i("LifeCycle", "onCreate()");
		application.preCreate(icicle);
		super.onCreate(icicle);
		application.postCreate(icicle);
	}

	@Override
	protected void onResume() {
		Log.i("LifeCycle", "onResume()");
		application.preResume();
		super.onResume();
		application.postResume();
	}

	@Override
	protected void onPause() {
		Log.i("LifeCycle", "onPause()");
		application.prePause();
		super.onPause();
		application.postPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("LifeCycle", "onDestroy()");
		application.preDestory();
		super.onDestroy();
		application.postDestroy();
	}
	
	@Override
	protected void onRestart() {
		Log.i("LifeCycle", "onRestart()");
		// onRestart and onStart have only post hooks.
		super.onRestart();
		application.postRestart();
	}
	
	@Override
	protected void onStart() {
		Log.i("LifeCycle", "onStart()");
		super.onStart();
		application.postStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu reaches the MIDlet or is parked until it exists; the result of the default
		// handling decides whether the menu is shown.
		application.preCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		application.postWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys the application consumes never reach the default Activity handling, such as back
		// finishing the activity.
		if (application.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		application.postConfigurationChanged(newConfig);
	}

	@Override
	public void onLowMemory() {
		Log.i("LifeCycle", "onLowMemory()");
		super.onLowMemory();
		application.postLowMemory();
	}
}
