package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

/** The rules the texture pools and the clip rest on: plain Java, no Android. */
public class GLRulesTest {
	private static GLBitmap bmp(int w, int h) {
		return new GLBitmap(new int[w * h], w, h);
	}

	@Test
	public void mutableTexturePacksAllOrNoneAndMergesFreedAreasBack() {
		GLMutableTexture t = new GLMutableTexture(64, 64);
		int[] a = t.addImage(bmp(32, 16));
		// left of the strip {32, 0, 32, 64} lies {0, 16, 32, 48}: a 64-wide image spans both
		int[] b = t.addImage(bmp(64, 16));
		assertArrayEquals(new int[] { 0, 16, 64, 16 }, b);
		int[] c = t.addImage(bmp(32, 32)); // the best fit: exact width, no waste
		assertArrayEquals(new int[] { 0, 32, 32, 32 }, c);
		assertNull(t.addImage(bmp(33, 1)));
		// a set is placed whole or not at all: the 32x16 is taken back when the 32x33 fails
		assertFalse(t.addImage(new GLBitmap[] { bmp(32, 16), bmp(32, 33) }, new int[2][]));
		assertEquals(3, t.pendingBitmap.size());
		int[] d = t.addImage(bmp(32, 32));
		assertArrayEquals(new int[] { 32, 32, 32, 32 }, d);
		t.releaseAreas(new int[][] { a, d });
		t.releaseArea(c);
		assertFalse(t.isEmpty());
		t.releaseArea(b);
		assertTrue(t.isEmpty());
	}

	@Test
	public void bitmapBorderRepeatsEdgesAndSaveLoadKeepsBytes() throws Exception {
		GLBitmap g = new GLBitmap(new int[] { 0xFF0000FF, 0, 0x80332211, 0xFF00FF00 }, 2, 2);
		g.addBorder();
		assertEquals(4, g.getWidth());
		// edges copied outward; then the transparent pixel takes its left neighbour's colour
		assertArrayEquals(new int[] { 0xFF0000FF, 0xFF0000FF, 0, 0, 0xFF0000FF, 0xFF0000FF, 0x000000FF, 0,
				0x80332211, 0x80332211, 0xFF00FF00, 0xFF00FF00 }, Arrays.copyOf(g.pixels, 12));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		g.save(new DataOutputStream(out));
		GLBitmap back = GLBitmap.load(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(4, back.getHeight());
		ByteBuffer bytes = (ByteBuffer) back.getBuffer();
		assertEquals(0x80332211, bytes.order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(32)); // R, G, B, A
	}

	@Test
	public void bufferPoolsServeDoublingSizeClasses() {
		int[][] sizes = { { 13, 24 }, { 100, 192 }, { 385, 768 }, { 3073, 6144 }, { 12289, 12289 } };
		for (int[] s : sizes) {
			assertEquals(s[1], GLBufferManager.allocShortBuffer(s[0]).getCapacity());
			assertEquals(s[1], GLBufferManager.allocFloatBuffer(s[0]).getCapacity());
		}
		GLShortBuffer s = GLBufferManager.allocShortBuffer(20);
		GLBufferManager.release(s);
		assertSame(s, GLBufferManager.allocShortBuffer(24));
		GLFloatBuffer big = GLBufferManager.allocFloatBuffer(20000);
		GLBufferManager.release(big);
		assertNotSame(big, GLBufferManager.allocFloatBuffer(20000));
		s.setRecyclable(false);
		GLBufferManager.release(s);
		assertNotSame(s, GLBufferManager.allocShortBuffer(24));
	}

	@Test
	public void paintsClearAndCloneAsTheirAtomsStand() {
		GLPaint p = new GLPaint(0, 0, 1, null, new GLPaintBuffer(1));
		p.addDraw(new short[6], 0, 6, -1);
		p.clear(); // the pending triangle goes too
		assertTrue(p.isEmpty());
		assertTrue(p.clone().isEmpty());
		for (int i = 0; i < 10; i++) {
			p.drawLines(new short[4], 0, 4, i);
		}
		GLPaint copy = p.clone();
		p.drawLines(new short[4], 0, 4, 10); // the 11th atom grows the original's colour array
		GLRecorder r = new GLRecorder();
		GLGraphics.paintScale = 1; // as a batch of the same scale and no clip leaves it
		GLGraphics.paintClip = null;
		copy.draw(r.gl);
		assertEquals(10, r.draws.size());
		assertTrue(r.calls.get(1).startsWith("glScalef(")); // the fresh matrix is scaled again
	}

	@Test
	public void rectanglesIntersectContainAndTouchAsClipsNeed() {
		GLRectangle r = new GLRectangle(0, 0, 10, 10);
		assertTrue(r.contains(0, 0, 10, 10));
		assertFalse(r.contains(1, 0, 10, 10));
		assertFalse(r.intersects(10, 0, 5, 5)); // sharing an edge only
		assertTrue(r.intersects(9, 9, 5, 5));
		GLRectangle i = r.intersection(new GLRectangle(5, -5, 10, 10));
		assertEquals("Rectangle {5, 0, 5, 5}", i.toString());
		i.intersect(new GLRectangle(20, 0, 5, 5));
		assertEquals("Rectangle {0, 0, 0, 5}", i.toString());
		assertEquals("Rectangle {0, 0, 15, 15}", r.union(new GLRectangle(5, 5, 10, 10)).toString());
		r.add(new GLRectangle(-5, 2, 1, 1));
		assertEquals("Rectangle {-5, 0, 15, 10}", r.toString());
	}
}
