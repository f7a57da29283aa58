package com.tordetix.mango.ndk;

/**
 * The game's native core. Loading this class loads the library, which also binds the natives
 * that other classes (XuanYuanActivity, FormCallback, TextBitmap) declare.
 */
public class NDKMain {
	static {
		System.loadLibrary("gamecore");
	}

	/** Tells the core the phone model. */
	public static native void phonemodel(String model);

	/** Runs one frame of the game on the GL thread. */
	public static native void nativeRender();

	public static native void nativeInsertText(String text);

	public static native void nativeDeleteBackward();

	public static native int nativeGetRoleX();

	public static native int nativeGetRoleY();
}
