/*
 * Checks that BufferGraphics records drawing calls without touching the graphics it wraps, then
 * replays them with apply onto another Graphics at an offset. Drawing runs inside
 * GLRecorder.paint, and its recorded draws and GL call log are inspected afterwards. The clip test
 * replays onto an anonymous BufferGraphics subclass to capture the arguments of the replayed
 * calls.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLRecorder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Drawing recorded in a BufferGraphics and replayed onto the frame's graphics. */
@RunWith(GameTestRunner.class)
public class BufferGraphicsTest {
	@Test
	public void recordedCallsReplayOntoTheFrameWithAnOffset() {
		GameRun.start();
		final int[] before = new int[2];
		GLRecorder r = GLRecorder.paint(g -> {
			BufferGraphics b = new BufferGraphics(g);
			b.setColor(0x0000FF);
			b.fillRect(10, 20, 5, 6);
			b.translate(1, 1);
			b.drawLine(0, 0, 3, 0);
			b.clipRect(0, 0, 100, 100);
			b.fillRect(90, 90, 20, 20);
			// This is read before apply, so it shows whether recording alone changed g.
			before[0] = g.getColor();
			b.apply(g, 5, 7);
			before[1] = g.getTranslateX();
		});
		assertEquals(0xFFFFFF, before[0]); // nothing reached g while recording
		assertEquals(1, before[1]); // the offset is taken off again; the recorded translate stays
		// There is one draw each for the first fillRect, the line and the clipped fillRect. Blue
		// 0x0000FF becomes the RGBA floats 0,0,1,1, and the vertex y values are negated, so 20 and
		// 26 appear as -20 and -26.
		assertEquals(3, r.draws.size());
		assertArrayEquals(new float[] { 0, 0, 1, 1 }, r.draws.get(0).color, 0);
		assertArrayEquals(new short[] { 10, -20, 10, -26, 14, -20 }, Arrays.copyOf(r.draws.get(0).v, 6));
		// The two translates differ by the recorded translate(1,1), with the y component moving
		// the opposite way.
		assertTrue(r.calls.contains("glTranslatef(-235.0,393.0,0.0)"));
		assertTrue(r.calls.contains("glTranslatef(-234.0,392.0,0.0)"));
		assertTrue(r.calls.contains("glViewport(0,700,100,100)"));
	}

	@Test
	public void clipsIntersectAndRecordedDataIsCopied() {
		GameRun.start();
		GLRecorder.paint(g -> {
			BufferGraphics b = new BufferGraphics(g);
			// The starting clip is the whole 480×800 screen, and each clipRect intersects with it.
			// So 50,50,1000,1000 leaves 480−50 = 430 by 800−50 = 750.
			assertEquals("0,0,480,800", clip(b));
			b.clipRect(50, 50, 1000, 1000);
			assertEquals("50,50,430,750", clip(b));
			b.clipRect(480, 60, 10, 10); // touching the right edge: empty, at that edge
			assertEquals("480,60,0,10", clip(b));
			b.clipRect(0, 0, 10, 10); // crossing edges on both axes collapse to 0
			assertEquals("0,0,0,0", clip(b));
			// setClip replaces the empty clip rather than intersecting with it.
			b.setClip(1, 2, 3, 4);
			assertEquals("1,2,3,4", clip(b));
			int[] rgb = { 7 };
			b.drawRGB(rgb, 0, 1, 0, 0, 1, 1, true);
			// The array is changed after recording. Since the replay still passes 7, drawRGB must
			// have copied it.
			rgb[0] = 8;
			final int[] seen = new int[2];
			b.apply(new BufferGraphics(b) {
				@Override
				public void setClip(int x, int y, int w, int h) {
					seen[0] = w;
				}

				@Override
				public void drawRGB(int[] d, int o, int s, int x, int y, int w, int h, boolean a) {
					seen[1] = d[0];
				}
			}, 0, 0);
			assertArrayEquals(new int[] { 3, 7 }, seen);
		});
	}

	@Test
	public void getFontReportsRefsFontAndTheFontSet() {
		Font f = Font.getDefaultFont();
		BufferGraphics b = new BufferGraphics(new GLGraphics());
		assertSame(f, b.getFont());
		b.setFont(f);
		assertSame(f, b.getFont());
	}

	private static String clip(Graphics g) {
		return g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight();
	}
}
