package com.tordetix.android;

import javax.microedition.lcdui.Displayable;

/**
 * An activity that shows the current screen itself and restarts by recreating itself.
 */
public class GameActivity extends StandardActivity {
	public static int displayWidth;
	public static int displayHeight;

	public void restart() {
		recreate();
	}

	public void setCurrentDisplay(Displayable d) {
		setContentView(d.getView());
	}
}
