package com.tordetix.mango;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Globals shared by the activity, the NDK host and the form callbacks.
 */
public class GlobalVar {
	/** Set while a form's direct input is open: the next back release is swallowed. */
	public static boolean formBackAction = false;
	/** The UI model the activity selects ("Android5" or "Android3"). */
	public static String uiMode;
	/** The game's activity. */
	public static Context GlobalContext;
	/** The activity's content layout; screens put their views in it. */
	public static ViewGroup GlobalLayout;
	/** Packaged list of the essential resource files, copied to the files dir. */
	public static final String ESSENTIAL_FILE_LIST = "essential.lst";
	public static final String POSTFIX_ETF = ".etf";

	public static String getUIModel() {
		return uiMode;
	}
}
