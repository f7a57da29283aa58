package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font backed by an Android Paint holding its typeface and pixel size.
 */
public class Font {
	public static final int SIZE_LARGE = 16;

	private static Font defaultFont;

	private final Paint paint;

	private Font(Typeface face, int size) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(face);
		paint.setTextSize(size);
	}

	public static Font getDefaultFont() {
		if (defaultFont == null) {
			defaultFont = new Font(Typeface.DEFAULT, SIZE_LARGE);
		}
		return defaultFont;
	}

	/** The Paint that measures and draws this font. */
	public Paint getTypefacePaint() {
		return paint;
	}
}
