package com.tordetix.android.opengl;

import android.opengl.GLSurfaceView;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.robolectric.util.ReflectionHelpers;

/**
 * A GL10 that draws nothing: it keeps each call as "name(1,2,_)" (numbers only), hands out texture names
 * from 1, and records every glDrawArrays with the vertices, texture coordinates (while
 * GL_TEXTURE_2D is on) and colour in force, and every glTexSubImage2D's pixels.
 */
public final class GLRecorder implements InvocationHandler {
	public static final class Draw {
		public int mode;
		public short[] v;
		public float[] t;
		public float[] color;
	}

	public final List<String> calls = new ArrayList<String>();
	public final List<Draw> draws = new ArrayList<Draw>();
	public final List<Buffer> uploads = new ArrayList<Buffer>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, this);
	private ShortBuffer vertices;
	private FloatBuffer texCoords;
	private float[] color = { 1, 1, 1, 1 };
	private boolean textured;
	private int names;

	/** Shows c as the game's current screen and returns its view's renderer. */
	public static GLSurfaceView.Renderer show(Canvas c) {
		NDKMIDlet.display.setCurrent(c);
		GameRun.idle();
		return ReflectionHelpers.getField(c.getGLView(), "mRenderer");
	}

	/** Runs r as the GL thread does: surface created and sized 480x800, then one frame. */
	public GLRecorder frame(GLSurfaceView.Renderer r) {
		return frame(r, 480, 800);
	}

	/** Runs r as the GL thread does: surface created and sized width x height, then one frame. */
	public GLRecorder frame(GLSurfaceView.Renderer r, int width, int height) {
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, width, height);
		r.onDrawFrame(gl);
		return this;
	}

	/** One frame of a canvas (in a started game) whose paint runs painter. */
	public static GLRecorder paint(final Consumer<Graphics> painter) {
		return new GLRecorder().frame(show(new Canvas() {
			@Override
			public void paint(Graphics g) {
				painter.accept(g);
			}
		}));
	}

	public Object invoke(Object proxy, Method m, Object[] a) {
		String n = m.getName();
		StringBuilder s = new StringBuilder(n).append('(');
		for (int i = 0; a != null && i < a.length; i++) {
			s.append(i > 0 ? "," : "").append(a[i] instanceof Number ? a[i] : "_");
		}
		calls.add(s.append(')').toString());
		if (n.equals("glVertexPointer")) {
			vertices = (ShortBuffer) a[3];
		} else if (n.equals("glTexCoordPointer")) {
			texCoords = (FloatBuffer) a[3];
		} else if (n.equals("glColor4f")) {
			color = new float[] { (Float) a[0], (Float) a[1], (Float) a[2], (Float) a[3] };
		} else if (n.equals("glEnable") || n.equals("glDisable")) {
			textured = (Integer) a[0] == GL10.GL_TEXTURE_2D ? n.equals("glEnable") : textured;
		} else if (n.equals("glGenTextures")) {
			((int[]) a[1])[(Integer) a[2]] = ++names;
		} else if (n.equals("glTexSubImage2D")) {
			uploads.add((Buffer) a[8]);
		} else if (n.equals("glDrawArrays")) {
			Draw d = new Draw();
			d.mode = (Integer) a[0];
			d.color = color;
			d.v = new short[(Integer) a[2] * 2];
			for (int i = 0; i < d.v.length; i++) {
				d.v[i] = vertices.get(i);
			}
			if (textured) {
				d.t = new float[d.v.length];
				for (int i = 0; i < d.t.length; i++) {
					d.t[i] = texCoords.get(i);
				}
			}
			draws.add(d);
		}
		return m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == boolean.class ? false : null;
	}
}
