package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.Platform;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The texture pools as the game's frames and a context change use them. */
@RunWith(GameTestRunner.class)
public class GLTextureManagerTest {
	private static GLTexture register(String pool, String name, int w, int h, int abgr) {
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, abgr);
		return GLTextureManager.registerDynamicImage(pool, name, new GLBitmap[] { new GLBitmap(pixels, w, h) }, new int[1][]);
	}

	@Test
	public void poolsFillRecycleAndComeBackAfterAContextChange() {
		GameRun.start();
		GLSurfaceView.Renderer renderer = GLRecorder.show(new Canvas() {
			@Override
			public void paint(Graphics g) {
			}
		});
		GLRecorder first = new GLRecorder().frame(renderer);
		GLTextureManager.setTextureSize("p", 64, 64);
		GLTextureManager.setNonSmoothPool("p", false);
		GLTexture t1 = register("p", "a", 64, 32, 0xFF0000FF);
		assertSame(t1, register("p", "b", 64, 32, 0xFF00FF00));
		GLTexture t2 = register("p", "c", 32, 32, 0x80332211);
		assertNotSame(t1, t2);
		GLTextureManager.setTextureSize("q", 16, 16);
		try {
			register("q", "big", 17, 1, 0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Image file is too large.", e.getMessage());
		}
		renderer.onDrawFrame(first.gl);
		assertEquals(2, first.calls.stream().filter(c -> c.startsWith("glTexImage2D(3553,0,6408,64,64,")).count());
		assertTrue(first.calls.contains("glTexParameterf(3553,10241,9728.0)"));
		assertEquals(3, first.uploads.size());
		assertEquals(0x80332211, ((IntBuffer) first.uploads.get(2)).get(0));

		// an emptied texture that is not the head is recycled and serves the next new texture
		GLTextureManager.unregisterDynamicImage("p", "a");
		GLTextureManager.unregisterDynamicImage("p", "b");
		assertTrue(GLTextureManager.getReport().contains(", c:1,"));
		assertSame(t1, register("p", "d", 64, 64, 0xFF445566));
		renderer.onDrawFrame(first.gl);
		File dir = Platform.mainActivity.getFilesDir();
		assertFalse(new File(dir, "a.cache").exists());
		assertTrue(new File(dir, "d.cache").exists());

		// font textures by size: up to 16 in 512x512, larger in 1024x1024
		assertEquals(512, GLTextureManager.registerFont(Typeface.DEFAULT, 16).getWidth());
		assertEquals(1024, GLTextureManager.registerFont(Typeface.DEFAULT, 17).getHeight());
		assertSame(GLTextureManager.registerFont(Typeface.DEFAULT, 17), GLTextureManager.registerFont(Typeface.SERIF, 17));

		// a new context: the images come back from their cache files, bytes R, G, B, A
		GLRecorder second = new GLRecorder().frame(renderer);
		assertEquals(2, second.uploads.size());
		int[] firsts = new int[2];
		for (int i = 0; i < 2; i++) {
			ByteBuffer b = (ByteBuffer) second.uploads.get(i);
			firsts[i] = b.get(0) & 255 | (b.get(1) & 255) << 8 | (b.get(2) & 255) << 16 | b.get(3) << 24;
		}
		Arrays.sort(firsts);
		assertArrayEquals(new int[] { 0x80332211, 0xFF445566 }, firsts);
		// live textures: two in p and the two empty ones q made trying the large image
		assertTrue(GLTextureManager.getReport(), GLTextureManager.getReport().startsWith("p: 2, f: 0, t: 4, c:0, m: "));
	}

	@Test
	public void fontAtlasResetsWhenFullAndCachesDrawnStrings() {
		GLFontTexture f = new GLFontTexture(Typeface.DEFAULT, 16, 128, 128, 1f);
		int glyph = (int) f.fontPaint.measureText("\u4e00");
		int room = (128 / glyph) * (128 / f.lineHeight);
		String a = ideographs(0x4e00, room - 10), b = ideographs(0x5e00, 20);
		GLFontTexture.DrawTextBufferNode na = f.getBufferedStringPaint(a, 0, 0, false);
		assertSame(na, f.getBufferedStringPaint(a, 5, 5, false));
		// b fills the atlas midway: it is reset, a is dropped and b is built afresh at (7, 9)
		GLFontTexture.DrawTextBufferNode nb = f.getBufferedStringPaint(b, 7, 9, false);
		assertFalse(f.bufferSearchTable.containsKey(a));
		assertEquals(20 * 6, nb.paint.vertexCount);
		for (int i = 0; i < 20; i++) {
			assertEquals(7 + i * glyph, nb.paint.vertexPointer.getBuffer().get(12 * i + 4));
			assertEquals(-9, nb.paint.vertexPointer.getBuffer().get(12 * i + 5));
		}
		// a new string evicts the least recent one once that was last drawn over 5 ticks ago
		GLGraphics.tick += 5;
		f.getBufferedStringPaint("x", 0, 0, false);
		assertTrue(f.bufferSearchTable.containsKey(b));
		GLGraphics.tick++;
		f.getBufferedStringPaint("y", 0, 0, false);
		assertFalse(f.bufferSearchTable.containsKey(b));
	}

	@Test
	public void fontTextureDrawsAtItsScaleAndRefillsWhenDestroyed() {
		GLFontTexture f = new GLFontTexture(Typeface.DEFAULT, 16, 128, 128, 2f);
		GLGraphics g = new GLGraphics();
		f.drawString(g, "A", 0, 0, -1, 16);
		f.draw3DString(g, "A", 0, 0, -1, -1, 16);
		// plain and outlined text alike take the texture's scale
		assertEquals(2, g.paints.stream().filter(p -> !p.isEmpty() && p.getScale() == 2f).count());
		// a destroyed texture comes back empty, so its glyphs are drawn into it again
		GL10 gl = new GLRecorder().gl;
		f.bind(gl);
		f.destroy(gl);
		f.getBufferedStringPaint("A", 0, 0, false);
		assertEquals(1, f.pendingBitmap.size());
	}

	private static String ideographs(int from, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) (from + i));
		}
		return sb.toString();
	}
}
