/*
 * Keeps the current font and stroke style for subclasses and turns the substring, char-array and
 * single-char text calls into strings handed to the abstract drawString. A subclass that draws
 * strings therefore gets all four text calls. Translation, clip, color, shapes, images and raw RGB
 * drawing are left to subclasses.
 */
package javax.microedition.lcdui;

/**
 * MIDP's drawing surface. GLGraphics draws through OpenGL; BufferGraphics records the calls.
 */
public abstract class Graphics {
	/**
	 * Each anchor is its own bit, so a horizontal and a vertical one combine with |; LEFT | TOP is
	 * 4 + 16 = 20.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	/**
	 * Nothing in this class gives the font a default, so getFont returns null until setFont is
	 * called.
	 */
	private Font currentFont;
	/**
	 * Only stored and returned here; this class draws nothing with it, and it starts at 0.
	 */
	private int strokeStyle;

	public void setFont(Font font) {
		currentFont = font;
	}

	public Font getFont() {
		return currentFont;
	}

	public void setStrokeStyle(int style) {
		strokeStyle = style;
	}

	public int getStrokeStyle() {
		return strokeStyle;
	}

	/**
	 * The end index is offset + len, so offset 2 and len 3 draw characters 2, 3 and 4; a range
	 * outside str throws from substring.
	 */
	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	/**
	 * Copies length chars from offset into a new String; a range outside data throws before
	 * drawString is reached.
	 */
	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		drawString(new String(data, offset, length), x, y, anchor);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	/** Releases what the graphics holds; nothing by default. */
	public void destroy() {
	}

	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	public abstract int getColor();

	public abstract void setColor(int red, int green, int blue);

	public abstract void setColor(int alpha, int red, int green, int blue);

	public abstract void setColor(int RGB);

	public abstract void setGrayScale(int value);

	public abstract int getRedComponent();

	public abstract int getGreenComponent();

	public abstract int getBlueComponent();

	public abstract int getGrayScale();

	public abstract void clipRect(int x, int y, int width, int height);

	public abstract void setClip(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	public abstract void drawImage(Image img, int x, int y, int anchor, float scale);

	public abstract void drawLine(int x1, int y1, int x2, int y2);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight);

	public abstract void drawString(String str, int x, int y, int anchor);

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	/**
	 * scanlength is the step between rows in rgbData, the role it also has in Image.getRGB.
	 */
	public abstract void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width,
			int height, boolean processAlpha);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawRegion(Image src, int x_src, int y_src, int width, int height,
			int transform, int x_dst, int y_dst, int anchor);
}
