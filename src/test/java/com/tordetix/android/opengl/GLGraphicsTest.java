package com.tordetix.android.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A canvas frame drawn through GLGraphics reaches GL10 as the code computes it. */
@RunWith(GameTestRunner.class)
public class GLGraphicsTest {
	private GLTextureWrapper tex;

	@Before
	public void startGame() {
		GameRun.start();
		// an 8x4 area at (16, 8) of a 64x32 texture: u and v run 0.25 .. 0.375
		tex = new GLTextureWrapper(new GLMutableTexture(64, 32), 1);
		tex.defineArea(16, 8, 8, 4);
	}

	@Test
	public void aCanvasFrameReachesGL() {
		GLRecorder r = GLRecorder.paint(g -> {
			g.setColor(0x00FF00);
			g.fillRect(10, 20, 5, 6);
			g.drawLine(1, 2, 3, 4);
			g.drawString("Ab", 100, 100, Graphics.TOP | Graphics.LEFT);
			((GLGraphics) g).drawTexture(tex, 0, 0, 40, 50);
			g.translate(5, 7);
			g.clipRect(0, 0, 100, 60);
			g.fillRect(90, 50, 20, 20);
		});
		List<GLRecorder.Draw> d = r.draws;
		assertEquals(5, d.size());
		assertArrayEquals(new short[] { 10, -20, 10, -26, 14, -20, 10, -26, 14, -20, 14, -26 }, d.get(0).v);
		assertArrayEquals(new float[] { 0, 1, 0, 1 }, d.get(0).color, 0);
		assertEquals(GL10.GL_LINE_STRIP, d.get(1).mode);
		assertArrayEquals(new short[] { 1, -2, 3, -4 }, d.get(1).v);
		// two glyph quads from the font texture, the first with its top-left at (100, -100)
		assertEquals(12, d.get(2).v.length / 2);
		assertTrue(r.calls.contains("glTexImage2D(3553,0,6408,512,512,0,6408,5121,_)"));
		assertArrayEquals(new short[] { 100, -100 }, Arrays.copyOfRange(d.get(2).v, 4, 6));
		assertArrayEquals(new short[] { 40, -54, 48, -54, 40, -50, 48, -54, 40, -50, 48, -50 }, d.get(3).v);
		assertEquals(.375f, d.get(3).t[1], 0);
		// the clip lies in screen pixels; the last batch keeps the translation (5, 7)
		assertTrue(r.calls.contains("glViewport(0,740,100,60)"));
		assertTrue(r.calls.contains("glTranslatef(-45.0,23.0,0.0)"));
	}

	@Test
	public void shapesGiveTheirVerticesAndBatchByColour() {
		List<GLRecorder.Draw> d = GLRecorder.paint(g -> {
			GLGraphics.rectShrinkMode = false;
			g.fillRect(10, 20, 5, 6);
			GLGraphics.rectShrinkMode = true;
			g.fillTriangle(0, 0, 10, 0, 0, 10);
			g.setColor(0xFF0000);
			g.fillRect(0, 0, 1, 1);
			g.drawRect(10, 20, 5, 6);
			g.drawArc(100, 100, 20, 10, 0, 90);
			g.fillArc(200, 100, 20, 20, 0, 90);
			g.drawRoundRect(0, 0, 40, 30, 5, 4);
			g.fillRoundRect(0, 0, 40, 30, 5, 4);
		}).draws;
		// white rect and triangle share a call; red starts another; lines never batch
		assertEquals(1 + 1 + 1 + 1 + 1 + 8 + 1, d.size());
		assertEquals(9, d.get(0).v.length / 2);
		assertArrayEquals(new short[] { 10, -20, 10, -26, 15, -20, 10, -26, 15, -20, 15, -26, 0, 0, 10, 0, 0, -10 }, d.get(0).v);
		assertArrayEquals(new short[] { 10, -20, 10, -27, 14, -27, 14, -20, 9, -20 }, d.get(2).v);
		short[] arc = d.get(3).v;
		assertEquals(91, arc.length / 2);
		assertArrayEquals(new short[] { 110, -100, 100, -95 }, new short[] { arc[0], arc[1], arc[180], arc[181] });
		short[] fan = d.get(4).v;
		for (int i = 0; i < fan.length; i += 6) {
			assertEquals(200, fan[i]);
			assertEquals(-100, fan[i + 1]);
		}
		assertArrayEquals(new short[] { 210, -100, 200, -90 }, new short[] { fan[2], fan[3], fan[fan.length - 2], fan[fan.length - 1] });
		// round rect: top, bottom, left, right edge, then the corner arcs starting at the top-left
		assertArrayEquals(new short[] { 5, 0, 35, 0 }, d.get(5).v);
		assertArrayEquals(new short[] { 39, -4, 39, -26 }, d.get(8).v);
		assertArrayEquals(new short[] { 5, 0 }, Arrays.copyOf(d.get(9).v, 2));
		short[] fill = d.get(13).v;
		// top strip from x 5 to 34 (shrunk), rows 0..4; then the middle band, then the corner fans
		assertArrayEquals(new short[] { 5, 0, 5, -4, 34, 0 }, Arrays.copyOf(fill, 6));
		assertArrayEquals(new short[] { 0, -4, 0, -26, 39, -4 }, Arrays.copyOfRange(fill, 24, 30));
	}

	@Test
	public void eachTransformPutsTheSourceCornersWhereMidpDoes() {
		List<GLRecorder.Draw> d = GLRecorder.paint(g -> {
			for (int t = 0; t < 8; t++) {
				((GLGraphics) g).drawTexture(tex, 0, t, 20 * t, 50);
			}
		}).draws;
		// one call for all eight quads; per MIDP transform, the source corner (bit 1 right, bit 2
		// bottom) shown at the destination's top-left, top-right, bottom-left, bottom-right
		String[] midp = { "0123", "2301", "1032", "3210", "0213", "2031", "1302", "3120" };
		assertEquals(48, d.get(0).v.length / 2);
		short[] v = d.get(0).v;
		float[] uv = d.get(0).t;
		for (int t = 0; t < 8; t++) {
			for (int i = 12 * t; i < 12 * t + 12; i += 2) {
				int dest = (v[i] > 20 * t ? 1 : 0) + (v[i + 1] < -50 ? 2 : 0);
				int src = (uv[i] > .25f ? 1 : 0) + (uv[i + 1] > .25f ? 2 : 0);
				assertEquals("trans " + t, midp[t].charAt(dest) - '0', src);
				// turned transforms show the 8x4 area 4 wide and 8 tall
				assertTrue(v[i] - 20 * t == 0 || v[i] - 20 * t == (t < 4 ? 8 : 4));
				assertTrue(v[i + 1] == -50 || v[i + 1] == (t < 4 ? -54 : -58));
			}
		}
	}

	@Test
	public void clipTranslateScaleAndColourFilterSetTheBatches() {
		GLRecorder r = GLRecorder.paint(g -> {
			GLGraphics gg = (GLGraphics) g;
			g.setClip(0, 0, 480, 800); // the whole screen: no clip
			g.fillRect(0, 0, 480, 800);
			g.setClip(10, 20, 100, 50); // the clip waits for a shape that crosses it
			g.fillRect(0, 0, 5, 5); // wholly outside: dropped
			g.fillRect(20, 30, 5, 5);
			g.fillRect(100, 60, 20, 20);
			g.clipRect(30, 40, 10, 10); // within the batch's clip: waits again
			g.fillRect(32, 42, 2, 2);
			g.fillRect(35, 45, 20, 20);
			g.setClip(0, 0, 480, 800);
			gg.setScale(2);
			gg.setColorFilter(0xFF808080);
			g.setColor(0x808080);
			g.fillRect(0, 0, 1, 1);
			gg.drawTexture(tex, 0, 0, 0, 0);
		});
		assertEquals(5, r.draws.size());
		assertEquals(12, r.draws.get(0).v.length / 2);
		assertEquals(12, r.draws.get(1).v.length / 2);
		int full = r.calls.indexOf("glViewport(10,730,100,50)");
		assertTrue(full > 0 && r.calls.indexOf("glViewport(30,750,10,10)") > full);
		assertTrue(r.calls.contains("glScalef(0.008333334,0.005,1.0)"));
		assertTrue(r.calls.contains("glTranslatef(-120.0,200.0,0.0)"));
		assertEquals(0x40 / 255f, r.draws.get(3).color[0], 1e-6);
		assertEquals(0x80 / 255f, r.draws.get(4).color[0], 1e-6);
	}

	@Test
	public void shapesOfNoBoxTestOrCentredMeetANarrowedClip() {
		GLRecorder r = GLRecorder.paint(g -> {
			GLGraphics gg = (GLGraphics) g;
			// each clip waits within the last one for a shape that crosses it; arcs are centred on
			// (x, y), so these reach up-left into their clips
			g.setClip(0, 0, 100, 100);
			g.drawArc(110, 110, 40, 40, 0, 360);
			g.setClip(0, 0, 90, 90);
			g.fillArc(100, 100, 40, 40, 90, 90);
			g.setClip(0, 0, 80, 80);
			g.fillTriangle(0, 0, 100, 0, 0, 100);
			g.setClip(0, 0, 70, 70);
			gg.drawTextureRotate(tex, 0, 0, 0, 45, 60, 60);
			g.setClip(0, 0, 60, 60);
			gg.drawTextureFree(tex, 0, 0, 0, 100, 0, 0, -100, 100, -100, -1);
		});
		for (int s = 100; s >= 60; s -= 10) {
			assertTrue(r.calls.toString(), r.calls.contains("glViewport(0," + (800 - s) + "," + s + "," + s + ")"));
		}
		assertEquals(5, r.draws.size());
	}

	@Test
	public void stringsAnchorAndFailAsWritten() {
		Paint p = Font.getDefaultFont().getTypefacePaint();
		final int w = (int) p.measureText("Ab");
		final int h = p.getFontMetricsInt().bottom - p.getFontMetricsInt().top;
		GLRecorder r = GLRecorder.paint(g -> {
			g.drawString("Ab", 100, 100, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawSubstring("xAbx", 1, 2, 0, 0, 0);
			((GLGraphics) g).draw3DString("Ab", 0, 0, Graphics.RIGHT | Graphics.VCENTER, 0x0000FF);
			for (int anchor : new int[] { Graphics.BASELINE, Graphics.LEFT | Graphics.BASELINE }) {
				try {
					g.drawString("Ab", 0, 0, anchor);
					fail();
				} catch (IllegalArgumentException expected) {
				}
				try {
					((GLGraphics) g).draw3DString("Ab", 0, 0, anchor, 0);
					fail();
				} catch (IllegalArgumentException expected) {
				}
			}
		});
		// the text is built once where the anchor puts it; later draws move that geometry
		int x0 = 100 - w / 2, y0 = 100 - h;
		assertArrayEquals(new short[] { (short) x0, (short) -y0 }, Arrays.copyOfRange(r.draws.get(0).v, 4, 6));
		assertEquals(12, r.draws.get(1).v.length / 2);
		assertTrue(r.calls.contains("glTranslatef(" + (-240f - x0) + "," + (400f + y0) + ",0.0)"));
		// 3D: the outline (8 shifted copies of each glyph, opaque blue) under the text, both 1
		// pixel right and down, less the anchor's offset with the outline
		assertEquals(96, r.draws.get(2).v.length / 2);
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, r.draws.get(2).color, 0);
		int x3 = 1 - w - 2, y3 = 1 - h / 2 - 1;
		assertTrue(r.calls.contains("glTranslatef(" + (-240f + x3 - x0) + "," + (400f - y3 + y0) + ",0.0)"));
	}
}
