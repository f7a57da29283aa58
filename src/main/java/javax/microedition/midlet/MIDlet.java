/*
 * The public do methods forward to the protected lifecycle methods, so code outside the package
 * can start, pause and destroy a MIDlet.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.view.Menu;

import com.tordetix.android.lcdui.Toolkit;

import java.util.Properties;

/**
 * A MIDlet hosted by an Android activity; MangoApplication sets the statics before creating it.
 */
public abstract class MIDlet {
	/**
	 * Read as the context by every lcdui view constructor, so it must be set before any Form, Item
	 * or TextField is built.
	 */
	public static Activity DEFAULT_ACTIVITY;
	public static Toolkit DEFAULT_TOOLKIT;
	public static Properties DEFAULT_APPLICATION_PROPERTIES;

	protected Menu menu;

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	public void doStartApp() throws MIDletStateChangeException {
		startApp();
	}

	public void doPauseApp() {
		pauseApp();
	}

	public void doDestroyApp(boolean unconditional) throws MIDletStateChangeException {
		destroyApp(unconditional);
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}
}
