/*
 * Records every drawing and state call as a PaintOp in a list instead of drawing, so the whole
 * sequence can be replayed later onto a real Graphics through apply(g, x, y). Clip, translation,
 * font and colour are copied from the ref Graphics at construction and kept current by the
 * setters, so the getters answer as a live Graphics would without any target. PaintOp.apply
 * switches on the stored type constant to call the matching Graphics method with the saved
 * parameters, and apply(g, x, y) runs the list in recording order.
 */
package javax.microedition.lcdui;

import java.util.ArrayList;

public class BufferGraphics extends Graphics {

	/**
	 * Mirror of the clip as narrowed by clipRect and setClip, in the coordinates the caller
	 * passes; only the getters read it, since replay sends the recorded arguments to the target
	 * instead.
	 */
	protected int clipx, clipy, clipw, cliph;
	/**
	 * Running sum of every translate() offset, starting from the ref's translation.
	 */
	protected int transx, transy;
	protected Font font;
	protected int color;
	/**
	 * Recorded operations in call order, replayed first to last by apply().
	 */
	protected java.util.List<PaintOp> paints;
	/**
	 * Type tags stored in PaintOp.type; each picks one branch of PaintOp.apply, so the values only
	 * need to be distinct.
	 */
	protected static final int SET_FONT = 1;
	protected static final int TRANSLATE = 2;
	protected static final int SET_COLOR = 3;
	protected static final int CLIP_RECT = 4;
	protected static final int SET_CLIP = 5;
	protected static final int FILL_RECT = 6;
	protected static final int FILL_ROUND_RECT = 7;
	protected static final int DRAW_IMAGE = 8;
	protected static final int DRAW_LINE = 9;
	protected static final int DRAW_RECT = 10;
	protected static final int DRAW_ROUND_RECT = 11;
	protected static final int DRAW_STRING = 12;
	protected static final int DRAW_ARC = 13;
	protected static final int FILL_ARC = 14;
	protected static final int DRAW_RGB = 15;
	protected static final int FILL_TRIANGLE = 16;
	protected static final int DRAW_REGION = 17;
	protected static final int DRAW_IMAGE_SCALE = 18;

	/**
	 * No operations are recorded for the copied state, so replay starts from whatever state the
	 * target already has.
	 */
	public BufferGraphics(Graphics ref) {
		this.clipx = ref.getClipX();
		this.clipy = ref.getClipY();
		this.clipw = ref.getClipWidth();
		this.cliph = ref.getClipHeight();
		this.transx = ref.getTranslateX();
		this.transy = ref.getTranslateY();
		this.font = ref.getFont();
		this.color = ref.getColor();
		this.paints = new ArrayList<PaintOp>();
	}

	// Replays the recorded operations onto g, shifted by (x, y)
	public void apply(Graphics g, int x, int y) {
		int len = this.paints.size();
		// The shift by (x, y) is undone afterwards, but recorded translate, colour, font and clip
		// changes are not, so g keeps the recorded net translation and last state after this
		// returns.
		g.translate(x, y);
		for (int i = 0; i < len; i++) {
			this.paints.get(i).apply(g);
		}
		g.translate(-x, -y);
	}

	@Override
	public void setFont(Font font) {
		this.font = font;
		PaintOp pa = new PaintOp();
		pa.type = SET_FONT;
		pa.objParam = font;
		this.paints.add(pa);
	}

	@Override
	public Font getFont() {
		return this.font;
	}

	@Override
	public void translate(int x, int y) {
		this.transx += x;
		this.transy += y;
		PaintOp pa = new PaintOp();
		pa.type = TRANSLATE;
		pa.intParam1 = x;
		pa.intParam2 = y;
		this.paints.add(pa);
	}

	@Override
	public int getTranslateX() {
		return this.transx;
	}

	@Override
	public int getTranslateY() {
		return this.transy;
	}

	@Override
	public int getClipX() {
		return this.clipx;
	}

	@Override
	public int getClipY() {
		return this.clipy;
	}

	@Override
	public int getClipWidth() {
		return this.clipw;
	}

	@Override
	public int getClipHeight() {
		return this.cliph;
	}

	@Override
	public int getColor() {
		return this.color;
	}

	@Override
	public void setColor(int red, int green, int blue) {
		// Components are shifted in without masking and assumed to be 0..255, with alpha forced to
		// 0xff, e.g. (255, 128, 0) gives 0xFFFF8000.
		this.color = 0xff<<24 | red<<16 | green<<8 | blue;
		PaintOp pa = new PaintOp();
		pa.type = SET_COLOR;
		pa.intParam1 = this.color;
		this.paints.add(pa);
	}

	@Override
	public void setColor(int alpha, int red, int green, int blue) {
		this.color = alpha<<24 | red<<16 | green<<8 | blue;
		PaintOp pa = new PaintOp();
		pa.type = SET_COLOR;
		pa.intParam1 = this.color;
		this.paints.add(pa);
	}

	@Override
	public void setColor(int RGB) {
		// The shift keeps the sign, so any non-zero top byte, even 0x80 which gives -128, counts
		// as an explicit alpha; only a zero top byte is made opaque, e.g. 0x00FF0000 becomes
		// 0xFFFF0000.
		int alpha = RGB>>24;
		if (alpha == 0) RGB = RGB | 0xff<<24;
		this.color = RGB;
		PaintOp pa = new PaintOp();
		pa.type = SET_COLOR;
		pa.intParam1 = this.color;
		this.paints.add(pa);
	}

	@Override
	public void setGrayScale(int value) {
		// Copies value into all three channels, e.g. 0x40 becomes 0x404040, and setColor(int) then
		// adds the opaque alpha and records the single SET_COLOR operation.
		value = value << 16 | value << 8 | value;
		setColor(value);
	}

	@Override
	public int getRedComponent() {
		return (this.color >>> 16) & 0xff;
	}

	@Override
	public int getGreenComponent() {
		return (this.color >>> 8) & 0xff;
	}

	@Override
	public int getBlueComponent() {
		return this.color & 0xff;
	}

	@Override
	public int getGrayScale() {
		int r = getRedComponent();
		int g = getGreenComponent();
		int b = getBlueComponent();
		// Integer mean of the channels, e.g. red 255, green 128, blue 0 gives 383/3 = 127.
		return (r + g + b)/3;
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		// Intersects the current clip with the given rectangle, e.g. clip (0,0,100,100) and
		// clipRect(50,60,100,10) give left 50, top 60, right min(100,150)=100, bottom
		// min(100,70)=70, so the clip becomes (50,60,50,10).
		int new_x = (this.clipx > x) ? this.clipx : x;
		int new_y = (this.clipy > y) ? this.clipy : y;
		int new_right = (this.clipx+this.clipw >= x+width) ? x+width :
							this.clipx+this.clipw;
		int new_bottom = (this.clipy+this.cliph >= y+height) ? y+height :
							this.clipy+this.cliph;
		// When the rectangles do not overlap on an axis, the edges cross and the clip collapses to
		// zero size at 0 on that axis.
		this.clipx = (new_right < new_x) ? 0 : new_x;
		this.clipy = (new_bottom < new_y) ? 0 : new_y;
		this.clipw = (new_right < new_x) ? 0 : new_right - new_x;
		this.cliph = (new_bottom < new_y) ? 0 : new_bottom - new_y;
		// The raw arguments are recorded, not the narrowed clip, so on replay the target
		// intersects them with its own clip at that point.
		PaintOp pa = new PaintOp();
		pa.type = CLIP_RECT;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		this.paints.add(pa);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		// No intersection here: both the mirror and the replayed operation replace the clip
		// outright.
		this.clipx = x;
		this.clipy = y;
		this.clipw = width;
		this.cliph = height;
		PaintOp pa = new PaintOp();
		pa.type = SET_CLIP;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		this.paints.add(pa);
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		PaintOp pa = new PaintOp();
		pa.type = FILL_RECT;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		this.paints.add(pa);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height,
				int arcWidth, int arcHeight) {
		PaintOp pa = new PaintOp();
		pa.type = FILL_ROUND_RECT;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		pa.intParam5 = arcWidth;
		pa.intParam6 = arcHeight;
		this.paints.add(pa);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {
		// The Image is held by reference, so changes made to it before apply() runs appear in the
		// replayed drawing.
		PaintOp pa = new PaintOp();
		pa.type = DRAW_IMAGE;
		pa.objParam = img;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = anchor;
		this.paints.add(pa);
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor, float scale) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_IMAGE_SCALE;
		pa.objParam = img;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = anchor;
		pa.floatParam = scale;
		this.paints.add(pa);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_LINE;
		pa.intParam1 = x1;
		pa.intParam2 = y1;
		pa.intParam3 = x2;
		pa.intParam4 = y2;
		this.paints.add(pa);
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_RECT;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		this.paints.add(pa);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height,
				  int arcWidth, int arcHeight) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_ROUND_RECT;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		pa.intParam5 = arcWidth;
		pa.intParam6 = arcHeight;
		this.paints.add(pa);
	}

	@Override
	public void drawString(String str, int x, int y, int anchor) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_STRING;
		pa.objParam = str;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = anchor;
		this.paints.add(pa);
	}

	@Override
	public void drawArc(int x, int y, int width, int height,
					int startAngle, int arcAngle) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_ARC;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		pa.intParam5 = startAngle;
		pa.intParam6 = arcAngle;
		this.paints.add(pa);
	}

	@Override
	public void fillArc(int x, int y, int width, int height,
					int startAngle, int arcAngle) {
		PaintOp pa = new PaintOp();
		pa.type = FILL_ARC;
		pa.intParam1 = x;
		pa.intParam2 = y;
		pa.intParam3 = width;
		pa.intParam4 = height;
		pa.intParam5 = startAngle;
		pa.intParam6 = arcAngle;
		this.paints.add(pa);
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength,
				int x, int y, int width, int height,
				boolean processAlpha) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_RGB;
		// The whole array is copied, not just the region from offset, so later changes by the
		// caller do not affect the replay and offset still indexes the copy correctly.
		pa.objParam = new int[rgbData.length];
		System.arraycopy(rgbData, 0, (int[])pa.objParam, 0, rgbData.length);
		pa.intParam1 = offset;
		pa.intParam2 = scanlength;
		pa.intParam3 = x;
		pa.intParam4 = y;
		pa.intParam5 = width;
		pa.intParam6 = height;
		pa.boolParam = processAlpha;
		this.paints.add(pa);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		PaintOp pa = new PaintOp();
		pa.type = FILL_TRIANGLE;
		pa.intParam1 = x1;
		pa.intParam2 = y1;
		pa.intParam3 = x2;
		pa.intParam4 = y2;
		pa.intParam5 = x3;
		pa.intParam6 = y3;
		this.paints.add(pa);
	}

	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dst, int y_dst, int anchor) {
		PaintOp pa = new PaintOp();
		pa.type = DRAW_REGION;
		pa.objParam = src;
		pa.intParam1 = x_src;
		pa.intParam2 = y_src;
		pa.intParam3 = width;
		pa.intParam4 = height;
		pa.intParam5 = transform;
		pa.intParam6 = x_dst;
		pa.intParam7 = y_dst;
		pa.intParam8 = anchor;
		this.paints.add(pa);
	}

	/**
	 * One recorded call: type selects the Graphics method, and the meaning of the int, float,
	 * object and boolean slots depends on it; drawRegion is the only one that fills all eight int
	 * slots.
	 */
	protected static class PaintOp {
		public int type;
		public Object objParam;
		public float floatParam;
		public int intParam1, intParam2, intParam3, intParam4;
		public int intParam5, intParam6, intParam7, intParam8;
		public boolean boolParam;
		public void apply(Graphics g) {
			// A type with no matching case does nothing; SET_COLOR passes the packed ARGB value to
			// setColor(int) whichever overload recorded it.
			switch (type) {
			case SET_FONT:
				g.setFont((Font)objParam);
				break;
			case TRANSLATE:
				g.translate(intParam1, intParam2);
				break;
			case SET_COLOR:
				g.setColor(intParam1);
				break;
			case CLIP_RECT:
				g.clipRect(intParam1, intParam2, intParam3, intParam4);
				break;
			case SET_CLIP:
				g.setClip(intParam1, intParam2, intParam3, intParam4);
				break;
			case FILL_RECT:
				g.fillRect(intParam1, intParam2, intParam3, intParam4);
				break;
			case FILL_ROUND_RECT:
				g.fillRoundRect(intParam1, intParam2, intParam3, intParam4,
						intParam5, intParam6);
				break;
			case DRAW_IMAGE:
				g.drawImage((Image)objParam, intParam1, intParam2, intParam3);
				break;
			case DRAW_LINE:
				g.drawLine(intParam1, intParam2, intParam3, intParam4);
				break;
			case DRAW_RECT:
				g.drawRect(intParam1, intParam2, intParam3, intParam4);
				break;
			case DRAW_ROUND_RECT:
				g.drawRoundRect(intParam1, intParam2, intParam3, intParam4,
						intParam5, intParam6);
				break;
			case DRAW_STRING:
				g.drawString((String)objParam, intParam1, intParam2, intParam3);
				break;
			case DRAW_ARC:
				g.drawArc(intParam1, intParam2, intParam3, intParam4,
						intParam5, intParam6);
				break;
			case FILL_ARC:
				g.fillArc(intParam1, intParam2, intParam3, intParam4,
						intParam5, intParam6);
				break;
			case DRAW_RGB:
				g.drawRGB((int[])objParam, intParam1, intParam2, intParam3,
						intParam4, intParam5, intParam6, boolParam);
				break;
			case FILL_TRIANGLE:
				g.fillTriangle(intParam1, intParam2, intParam3, intParam4,
						intParam5, intParam6);
				break;
			// Parameters go back in the recorded order: source x, y, width, height, transform,
			// then destination x, y and anchor.
			case DRAW_REGION:
				g.drawRegion((Image)objParam, intParam1, intParam2, intParam3,
						intParam4, intParam5, intParam6, intParam7, intParam8);
				break;
			case DRAW_IMAGE_SCALE:
				g.drawImage((Image)objParam, intParam1, intParam2, intParam3,
						floatParam);
				break;
			}
		}
	}

}
