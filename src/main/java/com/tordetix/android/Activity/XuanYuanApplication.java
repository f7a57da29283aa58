/*
 * Gives the game its resource class, a timed back-key rule and resource lookup that prefers
 * unpacked files over packaged ones.
 */
package com.tordetix.android.Activity;

import android.app.Activity;

import com.tordetix.mango.ResManager;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.File;
import java.io.FileInputStream;

import shaft.android.uc.R;

public class XuanYuanApplication extends NDKApplication {
	long lastTime = 0;

	public XuanYuanApplication(Activity main) {
		super(main);
	}

	@Override
	protected Class<R> getResourceClass() {
		return R.class;
	}

	/**
	 * The first press records the time; a later press finishes only if over 3000 ms have passed,
	 * e.g. presses at 0 and 3500 ms finish, at 0 and 2000 ms do not.
	 */
	@Override
	protected boolean onKeyBackDown() {
		if (lastTime != 0) {
			if (System.currentTimeMillis() - lastTime > 3000) {
				context.finish();
			}
		} else {
			lastTime = System.currentTimeMillis();
		}
		return true;
	}

	@Override
	public byte[] findResource(String name) {
		// Missing or empty files fall back to loadLocalResource; a read error returns null
		// instead.
		File file = new File(mLocalDataPath, name);
		if (file.exists() && file.length() != 0) {
			try {
				return ResManager.getBytesFromInput(new FileInputStream(file));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return loadLocalResource(name);
	}
}
