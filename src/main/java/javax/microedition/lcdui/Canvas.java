package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.tordetix.mango.GameGLSurfaceView;

import javax.microedition.midlet.MIDlet;

/**
 * A screen drawn through OpenGL: its view is the game layout, a GameGLSurfaceView over the text
 * field that takes the IME's input.
 */
public abstract class Canvas extends Displayable {
	/** Drawing goes through OpenGL (GLGraphics and the texture pools). */
	public static boolean openglMode;
	/** The canvas is Android's GLSurfaceView, which loses its GL context on pause. */
	public static boolean useSystemGLSurfaceView = true;
	/** The EGL context client version of the game view. */
	public static int GL_VERSION = 1;

	private FrameLayout layout;
	private GameGLSurfaceView glView;

	public abstract void paint(Graphics g);

	@Override
	public View getView() {
		if (layout == null) {
			layout = new FrameLayout(MIDlet.DEFAULT_ACTIVITY);
			EditText textField = new EditText(MIDlet.DEFAULT_ACTIVITY);
			layout.addView(textField, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			glView = new GameGLSurfaceView(MIDlet.DEFAULT_ACTIVITY, this, textField);
			layout.addView(glView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Keys go to the game; the field takes the focus only for the core's keyboard call.
			glView.requestFocus();
		}
		return layout;
	}

	/** The GL view, made with the game layout. */
	public GameGLSurfaceView getGLView() {
		getView();
		return glView;
	}
}
