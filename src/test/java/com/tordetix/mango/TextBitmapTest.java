/*
 * Checks the font size, bitmap and native calls that TextBitmap produces, and its width, height
 * and wrapping rules, against real Paint metrics. Private statics are reached by reflection. The
 * expected values are built from getFontMetricsInt and getTextBounds on the same Paint the class
 * keeps after createTextBitmap. Wrapping runs on its own daemon thread with a 10 second limit, so
 * a wrap that never ends fails the test.
 */
package com.tordetix.mango;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The text bitmaps and text measures the native core asks for, with real font metrics. */
@RunWith(GameTestRunner.class)
public class TextBitmapTest {
	/**
	 * Valid only after createTextBitmap, which sets the face and size this field holds.
	 */
	private static Paint paint() {
		return ReflectionHelpers.getStaticField(TextBitmap.class, "paint");
	}

	/**
	 * The size is set on a copy, so the shared paint keeps its own size.
	 */
	private static int line(Paint p, float size) {
		Paint q = new Paint(p);
		q.setTextSize(size);
		return q.getFontMetricsInt().bottom - q.getFontMetricsInt().top;
	}

	private static Rect bounds(Paint p, String s) {
		Rect r = new Rect();
		p.getTextBounds(s, 0, s.length(), r);
		return r;
	}

	@Test
	public void theCoreGetsTextBitmapsOfTheChosenFont() {
		GameRun.start();
		GameRun.listen();
		// The test reads 24 as the line height wanted and 64 by 32 as the bitmap size. A font file
		// that can't be found falls back to the default face.
		TextBitmap.createTextBitmap("missing.ttf", 24, 49, 64, 32); // no such asset: the default face
		// the largest size whose line (bottom - top) fits the height asked for
		float size = paint().getTextSize();
		// A line of size s, meaning bottom minus top, must fit 24 while size s + 1 must not, so s
		// is the largest size that fits.
		assertTrue(line(paint(), size) <= 24 && line(paint(), size + 1) > 24);
		assertEquals(line(paint(), size), TextBitmap.getFontHeight());
		// Drawing a CJK and a Latin char must leave at least one pure white pixel.
		TextBitmap.DrawTextBitmap("测A");
		Bitmap b = ReflectionHelpers.getStaticField(TextBitmap.class, "bitmap");
		int[] px = new int[64 * 32];
		b.getPixels(px, 0, 64, 0, 0, 64, 32);
		assertTrue(Arrays.stream(px).anyMatch(c -> c == 0xFFFFFFFF));
		TextBitmap.DrawTextBitmap(" "); // cleared to black, nothing drawn, still sent
		b.getPixels(px, 0, 64, 0, 0, 64, 32);
		assertTrue(Arrays.stream(px).allMatch(c -> c == 0xFF000000));
		// Each DrawTextBitmap sends one call, blank text included, so two calls are recorded with
		// the same arguments.
		assertEquals(Arrays.asList("nativeInitBitmapDC(64, 32, 8192)", "nativeInitBitmapDC(64, 32, 8192)"), GameRun.nativeCalls());
		// The size is chosen again by the same largest-that-fits rule, now against 40.
		TextBitmap.setFontHeight(40);
		assertTrue(TextBitmap.getFontHeight() <= 40 && line(paint(), paint().getTextSize() + 1) > 40);
	}

	@Test
	public void measuresFollowTheirRules() {
		GameRun.start();
		TextBitmap.createTextBitmap(null, 24, 49, 8, 8);
		Paint p = paint();
		// Inked widths at the current size, from which every expected measure is built.
		int ce = bounds(p, "测").width(), zh = bounds(p, "中").width(), eight = bounds(p, "8").width();
		int a = bounds(p, "A").width(), hangul = Math.max(bounds(p, "한").width(), bounds(p, "\ubefb").width());
		// With ce at 20, a space measures 20 / 2 - 5 + 1 = 6. Hangul is expected at CJK width ce +
		// 1, not its own.
		assertArrayEquals(new int[] { ce + 1, ce / 2 - 5 + 1, a + 1, ce + 1, bounds(p, "a b1").width() + ce / 2 - 4 + 2 * 3 },
				new int[] { TextBitmap.getTextWidth("测"), TextBitmap.getTextWidth(" "), TextBitmap.getTextWidth("A"),
						TextBitmap.getTextWidth("한"), TextBitmap.getTextWidth("a b1") });
		// Values are rounded up to even. A full-width comma is measured as 中 and a digit as 8. The
		// mixed string sums ce + 3 for each of its two CJK chars, ce for the space, eight, zh, 1
		// and a, less 1.
		assertArrayEquals(even(ce + 2, zh, hangul + 2, ce, eight, a, (ce + 3) * 2 + ce + eight + zh + 1 + a - 1),
				new int[] { TextBitmap.getTextWidth1("测"), TextBitmap.getTextWidth1("，"), TextBitmap.getTextWidth1("한"),
						TextBitmap.getTextWidth1(" "), TextBitmap.getTextWidth1("7"), TextBitmap.getTextWidth1("A"),
						TextBitmap.getTextWidth1("测试 8，A") });
		// Here a space measures as a digit, and two CJK chars give (ce + 3) * 2 - 1 before
		// evening.
		assertArrayEquals(even(ce + 1, eight, a, (ce + 3) * 2 - 1), new int[] { TextBitmap.getTextWidth2("测"),
				TextBitmap.getTextWidth2(" "), TextBitmap.getTextWidth2("A"), TextBitmap.getTextWidth2("测试") });
		// The addition of 3 for "A" comes on top of the usual + 1, giving a + 4.
		TextBitmap.charWidthAddition.put("A", 3);
		assertEquals(a + 4, TextBitmap.getTextWidth("A"));
		// The map is static, so it is cleared before it can change the measures that follow.
		TextBitmap.charWidthAddition.clear();
		// Only the inked height of "A" counts, not the taller CJK char.
		assertEquals(bounds(p, "A").height(), TextBitmap.getTextHeight("A测"));
		Paint p20 = new Paint(p);
		p20.setTextSize(20);
		// The result is "width,height" at size 20. The width is the inked width of "1", plus the
		// space term ce / 2 - 4, plus 2 for each of the string's two non-space chars.
		assertEquals((bounds(p20, "1").width() + bounds(p20, "测").width() / 2 - 4 + 2 * 2) + "," + bounds(p20, "测").height(),
				TextBitmap.getTextSizeWithFont("1 1", null, 20));
	}

	@Test
	public void wrapsPastASpaceAtTheLineStartAndACharWiderThanTheWidth() throws Exception {
		GameRun.start();
		TextBitmap.createTextBitmap(null, 24, 49, 8, 8);
		// Rounded up, so "ab c" fits in one line but "ab cd" does not.
		int w = (int) Math.ceil(paint().measureText("ab c"));
		// the second break finds only the space the first one left at its line's start
		assertEquals("ab| cde|fgh", split("ab cdefgh", w));
		// a width under one char: a char a line
		assertEquals("测|测", split("测测", 1));
	}

	/** The lines of text wrapped to width, joined by '|'; a wrap still running after 10 s fails. */
	private static String split(String text, int width) throws Exception {
		// splitString is private, so it is called by reflection with the text, 0, the width and
		// the shared paint.
		FutureTask<String[]> f = new FutureTask<String[]>(() -> ReflectionHelpers.callStaticMethod(TextBitmap.class, "splitString",
				ClassParameter.from(String.class, text), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, width),
				ClassParameter.from(Paint.class, paint())));
		Thread t = new Thread(f);
		// As a daemon, a wrap that never returns can't keep the test JVM alive after the timeout.
		t.setDaemon(true);
		t.start();
		return String.join("|", f.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Rounds each value up to even in place: 7 becomes 8 and 8 stays 8.
	 */
	private static int[] even(int... w) {
		for (int i = 0; i < w.length; i++) {
			w[i] += w[i] % 2;
		}
		return w;
	}
}
