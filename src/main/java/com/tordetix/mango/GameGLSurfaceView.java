package com.tordetix.mango;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tordetix.android.Platform;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.mango.ndk.NDKMain;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;

/**
 * The game canvas's GL view. Each frame paints the canvas into a GLGraphics and applies it; the
 * text field under it takes the IME's input for the native core.
 */
public class GameGLSurfaceView extends GLSurfaceView {
	private static GameGLSurfaceView current;

	private final Canvas canvas;
	private final EditText textField;
	private final TextInputWraper textInputWraper;

	public GameGLSurfaceView(Context context, Canvas canvas, EditText textField) {
		super(context);
		this.canvas = canvas;
		this.textField = textField;
		textInputWraper = new TextInputWraper(this);
		textField.addTextChangedListener(textInputWraper);
		textField.setOnEditorActionListener(textInputWraper);
		setEGLContextClientVersion(Canvas.GL_VERSION);
		setRenderer(new GameRenderer());
		setFocusableInTouchMode(true);
		current = this;
	}

	public EditText getTextField() {
		return textField;
	}

	/** Sends typed text to the native core on the GL thread. */
	public void insertText(final String text) {
		queueEvent(new Runnable() {
			public void run() {
				NDKMain.nativeInsertText(text);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			public void run() {
				NDKMain.nativeDeleteBackward();
			}
		});
	}

	/**
	 * Called by the native core to edit text: the field gets the text and the focus, and the IME
	 * is shown. Runs on the UI thread. The core already holds the text: filling the field is not
	 * an edit, and typing goes on at its end.
	 */
	public static void openIMEKeyboard(final String text) {
		final GameGLSurfaceView view = current;
		if (view == null) {
			return;
		}
		Platform.invoke(new Runnable() {
			public void run() {
				view.textField.removeTextChangedListener(view.textInputWraper);
				view.textField.setText(text);
				view.textField.setSelection(view.textField.length());
				view.textField.addTextChangedListener(view.textInputWraper);
				view.textInputWraper.setOriginText(text);
				view.textField.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view.textField, 0);
			}
		});
	}

	private class GameRenderer implements Renderer {
		private final GLGraphics graphics = new GLGraphics();

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			GLTextureManager.onContextChanged(gl);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			GLGraphics.screenWidth = width;
			GLGraphics.screenHeight = height;
			Platform.setScreenSize(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			GLTextureManager.update(gl);
			graphics.clear();
			canvas.paint(graphics);
			graphics.apply(gl);
		}
	}
}
