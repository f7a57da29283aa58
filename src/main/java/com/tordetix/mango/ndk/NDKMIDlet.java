package com.tordetix.mango.ndk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: its canvas runs the native core's frame; the first start shows it, later
 * starts and pauses resume and pause its GL view.
 */
public class NDKMIDlet extends MIDlet {
	public static Display display;
	public static Canvas canvas;

	private boolean started;

	@Override
	protected void startApp() {
		if (!started) {
			started = true;
			display = Display.getDisplay(this);
			canvas = new Canvas() {
				@Override
				public void paint(Graphics g) {
					NDKMain.nativeRender();
				}
			};
			display.setCurrent(canvas);
		} else {
			canvas.getGLView().onResume();
		}
	}

	@Override
	protected void pauseApp() {
		if (canvas != null) {
			canvas.getGLView().onPause();
		}
	}

	@Override
	protected void destroyApp(boolean unconditional) {
	}
}
