/*
 * Records MIDP-style Graphics calls as batches of vertex and texture drawing (GLPaint) and replays
 * them through OpenGL ES in apply. Each batch is created by newBatch with the current translation,
 * scale and clip. When one of these changes and the open batch already holds drawing, a new batch
 * is opened; an empty batch is updated in place instead. Colors are kept as ARGB and multiplied by
 * an optional color filter into renderColor, which the shape calls pass to the batch. A clip that
 * only narrows the batch's clip is deferred until a shape crosses it, and every vertex is written
 * with its Y negated.
 */
package com.tordetix.android.opengl;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the drawing state (color, filter, translation, scale, clip, font) in fields and turns each
 * primitive into vertices added to currentPaint; the paints list keeps the batches in the order
 * apply draws them.
 */
public class GLGraphics extends Graphics {

	// ///////////////////////////////////////////////////////////////////
	// 状態変数
	// ///////////////////////////////////////////////////////////////////

	public static boolean newClipMode = false;

	/**
	 * When true, drawBatch with another GLGraphics and drawBatch2 throw, and drawBatch with a
	 * single atomic paint marks its texture and vertex pointers non-recyclable before adding it.
	 */
	public boolean permanent = false;
	/**
	 * When true, fillRect pulls its right edge in by one pixel: fillRect(10, 20, 30, 5) ends at x
	 * 39 instead of 40. The height is never shrunk.
	 */
	public static boolean rectShrinkMode = true;

	/**
	 * 画面サイズ
	 */
	public static int screenWidth;
	/**
	 * Set from outside; the clip getters report them when no clip is set, setClip compares against
	 * them to detect a full-screen clip, and apply uses them as the viewport.
	 */
	public static int screenHeight;


	/**
	 * Batches in draw order; newBatch appends, drawBatch2 inserts clones before the open batch,
	 * destroy empties it. currentPaint is normally the last element.
	 */
	protected List<GLPaint> paints = new ArrayList<GLPaint>();
	protected GLPaint currentPaint;

	/**
	 * GLGraphicsの共用バッファ
	 */
	protected GLPaintBuffer paintBuffer;

	/**
	 * short変数xyzwを共用する為の頂点バッファ
	 */
	protected static short[] vertexBuffer = new short[24];

	/**
	 * 現在セットされているフォント
	 */
	protected Typeface fontFace;
	/**
	 * Truncated from the font's text size; together with fontFace it selects the font texture in
	 * drawString and draw3DString.
	 */
	protected int fontSize;

	/**
	 * 現在セットされている基準色
	 */
	protected int currentColor;

	/**
	 * 現在セットされている状態のレンダー色
	 */
	protected int renderColor;
	
	/**
	 * 現在セットされている平行移動 平行移動
	 */
	protected float tx;
	/**
	 * Accumulated by translate. checkApplyClip adds them to shape coordinates, so the clip is
	 * compared in translated space, while vertices are written untranslated and each batch is
	 * built with the offset.
	 */
	protected float ty;

	/**
	 * 現在セットされている拡大処理
	 */
	protected float scale;
	

	/**
	 * カラーフィルター
	 */
	protected int colorFilter;
	

	/**
	 * 現在セットされているクリップ領域 null:全領域が指定されたことを示す
	 */
	protected GLRectangle clip;

	/**
	 * クリップ領域は適用済かどうかを示すフラグ *
	 */
	protected boolean clipApplyed;

	// ///////////////////////////////////////////////////////////////////
	// 処理
	// ///////////////////////////////////////////////////////////////////

	public GLGraphics() {

		// -1 is opaque white as a color and means "no filter" as colorFilter; filterColor returns
		// the other operand unchanged when either is -1.
		setFont(Font.getDefaultFont());
		currentColor = -1;
		renderColor = -1;
		tx = ty = 0f;
		scale = 1;
		clip = null;
		colorFilter = -1;
		// Every batch this instance creates shares this buffer, and newBatch needs it, so it is
		// created before the first batch.
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
		// The first batch was built with the null clip, so nothing is pending.
		clipApplyed = true;
	}
	
	/**
	 * Copies the drawing state but none of the batches; the clip rectangle is copied, so the two
	 * objects never share a clip instance.
	 */
	public GLGraphics(GLGraphics another) {
		
		setFont(another.getFont());
		currentColor = another.currentColor;
		renderColor = another.renderColor;
		tx = another.tx;
		ty = another.ty;
		scale = another.scale;
		
		if (another.clip == null) clip = null; else
			clip = new GLRectangle(another.clip.x, another.clip.y, another.clip.width, another.clip.height);
		colorFilter = another.colorFilter;
		paintBuffer = new GLPaintBuffer(100);
		newBatch();
		clipApplyed = true;
	}
	
	/**
	 * Ends the open batch and starts one with the current translation, scale and clip, so any
	 * deferred clip takes effect; callers then set clipApplyed to true.
	 */
	protected void newBatch() {

		if (currentPaint != null) {
			currentPaint.endDraw();
		}
		currentPaint = new GLPaint(tx, ty, scale, clip, paintBuffer);
		currentPaint.setOwner(this);
		paints.add(currentPaint);
	}

	public int getPaintCount() {
		return paints.size();
	}

	/**
	 * Sums the atomic entries across all batches.
	 */
	public int getAtomicCount() {
		int count = 0;
		
		for (int i = 0; i < paints.size(); i++) {
			count += paints.get(i).atomics.size();
		}
		
		return count;
	}
	
	/**
	 * Counts apply calls; static, so it is shared by every instance.
	 */
	public static int tick = 0; 
	
	/**
	 * Ends the open batch first so its last drawing is included, then draws the non-empty batches
	 * in list order. The static paint fields are reset at the start so no value carries over from
	 * the previous pass.
	 */
	public void apply(GL10 gl) {
		
		tick++;
		paintTexture = null;
		paintColor = 0;
		paintScale = 0f;
		paintClip = null;
		paintTransX = 0f;
		paintTransY = 0f;
		
		// Texturing starts disabled and the viewport covers the full screen before any batch
		// draws.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glViewport(0, 0, screenWidth, screenHeight);
		
		if (currentPaint != null) {
			currentPaint.endDraw();
		}
		
		for (int i = 0, len = paints.size(); i < len; i++) {
			GLPaint paint = paints.get(i);
			if (!paint.isEmpty()) {
				paint.draw(gl);
			}
		}
	}

	 /**
	  * Public static state shared by all instances and reset by apply at the start of each pass.
	  */
	 public static GLTexture paintTexture;
	 public static int paintColor;
	 public static float paintScale;
	 public static GLRectangle paintClip;
	 public static float paintTransX;
	 public static float paintTransY;	
	

	// ///////////////////////////////////////////////////////////////////
	// 制御系
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void setFont(Font font) {

		super.setFont(font);
		// Typeface and size are read from the font's Android Paint.
		fontFace = font.getTypefacePaint().getTypeface();
		fontSize = (int) font.getTypefacePaint().getTextSize();
	}

	@Override
	public void translate(int x, int y) {
	
		translate((float)x, (float)y);
	}
	
	/**
	 * Translation is relative: translate(5, 0) twice gives tx 10. A batch that holds drawing is
	 * closed because its vertices belong to the old offset.
	 */
	public void translate(float x, float y) {

		tx += x;
		ty += y;
		
		if (currentPaint.getTranslateX() != tx || currentPaint.getTranslateY() != ty) {

			if (currentPaint.isEmpty()) {
				currentPaint.setTranslateX(tx);
				currentPaint.setTranslateY(ty);
			} else {

				// The new batch carries the current clip as well, so a deferred clip is now in
				// force.
				newBatch();
				clipApplyed = true;
			}
		}
	}

	/**
	 * Truncates toward zero: a tx of 2.7 is reported as 2.
	 */
	@Override
	public int getTranslateX() {

		return (int)tx;
	}

	@Override
	public int getTranslateY() {

		return (int)ty;
	}
	
	/**
	 * Scale is absolute, not multiplied; like translate, it closes the open batch only when that
	 * batch holds drawing.
	 */
	public void setScale(float scale) {
		
		this.scale = scale;
		
		if (currentPaint.getScale() != this.scale) {
			
			if (currentPaint.isEmpty()) {
				currentPaint.setScale(this.scale);
			} else {

				newBatch();
				clipApplyed = true;
			}
		}		
	}
	
	public float getScale()
	{
		return this.scale;
	}

	/**
	 * A null clip stands for the whole screen, so the getters report 0, 0, screenWidth,
	 * screenHeight.
	 */
	@Override
	public int getClipX() {

		if (clip == null) return 0;
		return clip.x;
	}

	@Override
	public int getClipY() {

		if (clip == null) return 0;
		return clip.y;
	}

	@Override
	public int getClipWidth() {

		if (clip == null) return screenWidth;
		return clip.width;
	}

	@Override
	public int getClipHeight() {

		if (clip == null) return screenHeight;
		return clip.height;
	}

	/**
	 * Only later shape calls see the new renderColor; already recorded drawing keeps its color.
	 * Texture calls without colorTrans use colorFilter itself.
	 */
	public void setColorFilter(int color) {
		
		this.colorFilter = color;
		this.renderColor = filterColor(this.currentColor, colorFilter);
	}
	
	public int getColorFilter() {
		
		return colorFilter;
	}
	/**
	 * The alpha byte is dropped from the result.
	 */
	@Override
	public int getColor() {

		return currentColor & 0xFFFFFF;
	}

	/**
	 * Components are not masked, so each must be in 0–255 to stay in its own byte.
	 */
	@Override
	public void setColor(int red, int green, int blue) {

		currentColor = 0xFF << 24 | red << 16 | green << 8 | blue;
		this.renderColor = filterColor(this.currentColor, colorFilter);
	}

	@Override
	public void setColor(int alpha, int red, int green, int blue) {

		currentColor = alpha << 24 | red << 16 | green << 8 | blue;
		this.renderColor = filterColor(this.currentColor, colorFilter);
	}

	/**
	 * A zero top byte is read as "no alpha given" and made opaque, so 0x00FF0000 becomes opaque
	 * red and full transparency cannot be set here; 0x80FF0000 shifts to -128 and keeps its alpha.
	 */
	@Override
	public void setColor(int color) {

		if ((color >> 24) == 0) color |= (255 << 24); 
		currentColor = color;
		this.renderColor = filterColor(this.currentColor, colorFilter);
	}

	@Override
	public void setGrayScale(int value) {

		// setGrayScale(0x80) builds 0x808080, which setColor then makes opaque.
		setColor(value | value << 16 | value << 8);
	}

	@Override
	public int getRedComponent() {

		return (currentColor >>> 16) & 0xFF;
	}

	@Override
	public int getGreenComponent() {

		return (currentColor >>> 8) & 0xFF;
	}

	@Override
	public int getBlueComponent() {

		return currentColor & 0xFF;
	}

	/**
	 * Integer average, so (255, 0, 0) gives 85.
	 */
	@Override
	public int getGrayScale() {

		return (getRedComponent() + getGreenComponent() + getBlueComponent()) / 3;
	}

	// ///////////////////////////////////////////////////////////////////
	// クリッピング
	// ///////////////////////////////////////////////////////////////////

	@Override
	public void clipRect(int x, int y, int w, int h) {

		// With no clip the rectangle is used as given; otherwise only its intersection with the
		// current clip remains.
		if (clip == null) {
			setClip(x, y, w, h);
		} else {
			GLRectangle newClip = new GLRectangle(x, y, w, h);
			newClip.intersect(clip);
			setClip(newClip.x, newClip.y, newClip.width, newClip.height);
		}
	}

	@Override
	public void setClip(int x, int y, int w, int h) {

		GLRectangle newClip = null;

		// In default mode a rectangle covering the whole screen becomes null. In newClipMode the
		// screen size is divided by scale first: at 480x800 and scale 2, (0, 0, 240, 400) counts
		// as full screen.
		if (newClipMode || x > 0 || y > 0 || x + w < screenWidth
				|| y + h < screenHeight) {

			if (!newClipMode || (x > 0 || y > 0 || x + w < screenWidth / scale
					|| y + h < screenHeight / scale)) {
				newClip = new GLRectangle(x, y, w, h);
			}
		}
		// The same object or an equal rectangle changes nothing, so no batch is broken.
		if (clip == newClip) return;
		if (clip != null && newClip != null) {
			if (clip.equals(newClip)) return;
		}
		clip = newClip;
		
		// If the open batch's clip contains the new one, shapes inside the new clip look the same
		// under the old clip, so applying waits for checkApplyClip. A wider or moved clip must
		// take effect at once.
		if (isSubset(currentPaint.getClip(), newClip)) {
			clipApplyed = false;
		} else {
			applyClip();
		}
	}

	/**
	 * クリップ領域の状態を判定する
	 * 
	 * @param rect1
	 * @param rect2
	 * @return true 部分集合
	 */
	protected boolean isSubset(GLRectangle rect1, GLRectangle rect2) {

		// A null first rectangle is the whole screen and contains anything; a null second one is
		// the whole screen and fits in no finite rectangle.
		if (rect1 == null)
			return true;
		if (rect2 == null)
			return false;
		return rect1.contains(rect2);
	}

	/**
	 * クリップ領域を強制的に適用する
	 */
	public void applyClip() {

		// An empty batch takes the clip in place; a batch holding drawing is closed and the new
		// batch carries the clip.
		if (currentPaint.isEmpty()) {
			currentPaint.setClip(clip);
		} else {
			newBatch();
		}
		clipApplyed = true;
	}

	/**
	 * 一部の命令を実行する前に、図形の範囲がクリップ領域の外にあるかどうか判定する
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return false クリップ領域の外
	 */
	protected boolean checkApplyClip(int x, int y, int width, int height) {

		// Rejects shapes whose box, shifted by tx/ty and truncated to ints, lies wholly outside
		// the clip. A shape fully inside a deferred clip needs no batch break; only one crossing
		// its edge forces applyClip.
		if (clip != null && !clip.intersects((int)(x + tx), (int)(y + ty), width, height))
			return false;
		if (!clipApplyed) {
			if (clip != null && !clip.contains((int)(x + tx), (int)(y + ty), width, height)) {
				applyClip();
			}
		}
		return true;
	}

	// ///////////////////////////////////////////////////////////////////
	// 結果描画
	// ///////////////////////////////////////////////////////////////////
	@Override
	public void fillRect(int x, int y, int width, int height) {

		// Builds two triangles from six x, y pairs.
		if (!checkApplyClip(x, y, width, height))
			return;
		// Every primitive here stores vertex Y negated. For fillRect(10, 20, 30, 5) in shrink mode
		// the pairs are (10,-20) (10,-25) (39,-20) and (10,-25) (39,-20) (39,-25).
		y = -y;
		height = -height;
		
		if (rectShrinkMode) {
			vertexBuffer[0] = (short) x;
			vertexBuffer[1] = (short) y;
			vertexBuffer[2] = (short) x;
			vertexBuffer[3] = (short) (y + height);
			vertexBuffer[4] = (short) (x + width - 1);
			vertexBuffer[5] = (short) y;
			vertexBuffer[6] = (short) x;
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width - 1);
			vertexBuffer[9] = (short) y;
			vertexBuffer[10] = (short) (x + width - 1);
			vertexBuffer[11] = (short) (y + height);
		} else {
			
			vertexBuffer[0] = (short) x;
			vertexBuffer[1] = (short) y;
			vertexBuffer[2] = (short) x;
			vertexBuffer[3] = (short) (y + height);
			vertexBuffer[4] = (short) (x + width);
			vertexBuffer[5] = (short) y;
			vertexBuffer[6] = (short) x;
			vertexBuffer[7] = (short) (y + height);
			vertexBuffer[8] = (short) (x + width);
			vertexBuffer[9] = (short) y;
			vertexBuffer[10] = (short) (x + width);
			vertexBuffer[11] = (short) (y + height);			
		}
		currentPaint.addDraw(vertexBuffer, 0, 12, this.renderColor);
	}

	// 楕円の四分円上の点(x, y)を事前計算してキャッシュする
	private int roundPointsRx;
	private int roundPointsRy;
	private int[] roundPointsBuffer;

	/**
	 * Returns one quadrant of an ellipse with radii rx and ry as x, y pairs, stepping one unit
	 * along the longer radius. Only the last result is cached and the array is returned shared, so
	 * callers must not change it. For rx 3, ry 4 the points are (3,0) (3,1) (3,2) (2,3) (0,4).
	 */
	private int[] getRoundPoints(int rx, int ry) {

		if (roundPointsBuffer != null && roundPointsRx == rx
				&& roundPointsRy == ry)
			return roundPointsBuffer;

		int[] points;

		float ra2 = (rx * rx);
		float rb2 = (ry * ry);

		// When rx is shorter, y steps 0..ry and x = rx·√(1−y²/ry²). Otherwise x steps 0..rx and y
		// is derived, running from (0, ry) to (rx, 0).
		if (rx < ry) {

			points = new int[(ry + 1) * 2];

			points[0] = rx;
			points[1] = 0;

			for (int i = 1; i <= ry; i++) {

				int d = (int) Math.round(Math.sqrt((ra2 * rb2 - i * i * ra2)
						/ rb2));

				points[2 * i + 1] = i;
				points[2 * i] = d;
			}

		} else {

			points = new int[(rx + 1) * 2];

			points[0] = 0;
			points[1] = ry;

			for (int i = 1; i <= rx; i++) {

				int d = (int) Math.round(Math.sqrt((ra2 * rb2 - i * i * rb2)
						/ ra2));

				points[2 * i] = i;
				points[2 * i + 1] = d;
			}
		}

		roundPointsBuffer = points;
		roundPointsRx = rx;
		roundPointsRy = ry;

		return points;
	}

	/**
	 * The radii are arcWidth and arcHeight themselves. For (0, 0, 100, 50, 10, 10) the strips are
	 * (10,0,80,10), (10,40,80,10) and (0,10,100,30), and the corner centers are (10,10), (90,10),
	 * (10,40) and (90,40).
	 */
	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {

		int rx = arcWidth;
		int ry = arcHeight;

		x += rx;
		width -= rx + rx;
		fillRect(x, y, width, ry);
		y += height - ry;
		fillRect(x, y, width, ry);
		y -= height - ry;
		y += ry;
		fillRect(x - rx, y, width + rx + rx, height - ry - ry);

		// Each corner is a fan of count−1 triangles from its center, and fillTriangle clip-tests
		// each one.
		int[] points = getRoundPoints(rx, ry);
		int count = points.length / 2;
		int i = 0;

		for (i = 0; i < count - 1; i += 1) {
			fillTriangle(x, y, x - points[2 * i], y - points[2 * i + 1], x
					- points[2 * i + 2], y - points[2 * i + 3]);
		}

		// x now holds the right corner center; the bottom-left fans below reach it through x -
		// width.
		x += width;

		for (i = 0; i < count - 1; i += 1) {
			fillTriangle(x, y, x + points[2 * i], y - points[2 * i + 1], x
					+ points[2 * i + 2], y - points[2 * i + 3]);
		}

		y += height - ry - ry;

		for (i = 0; i < count - 1; i += 1) {
			fillTriangle(x - width, y, x - width - points[2 * i], y
					+ points[2 * i + 1], x - width - points[2 * i + 2], y
					+ points[2 * i + 3]);
		}
		for (i = 0; i < count - 1; i += 1) {
			fillTriangle(x, y, x + points[2 * i], y + points[2 * i + 1], x
					+ points[2 * i + 2], y + points[2 * i + 3]);
		}
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor) {

		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawImage(Image img, int x, int y, int anchor, float scale) {

		throw new IllegalArgumentException("this method can't be used.");
	}

	/**
	 * The screen-sized box is tested only to apply a deferred clip; its result is ignored, so
	 * lines are never culled. Two vertices make one segment.
	 */
	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {

		checkApplyClip(0, 0, screenWidth, screenHeight);
		// line用バッファ作成
		vertexBuffer[0] = (short) x1;
		vertexBuffer[1] = (short) -y1;
		vertexBuffer[2] = (short) x2;
		vertexBuffer[3] = (short) -y2;
		
		currentPaint.drawLines(vertexBuffer, 0, 4, this.renderColor);
	}

	/**
	 * drawRect(0, 0, 10, 10) gives (0,0) (0,-11) (9,-11) (9,0) (-1,0): left, bottom, right and top
	 * edges in turn, ending one pixel past the start.
	 */
	@Override
	public void drawRect(int x, int y, int width, int height) {

		if (!checkApplyClip(x, y, width, height))
			return;
		y = -y;
		// 線で矩形の輪郭を描く
		vertexBuffer[0] = (short) x;
		vertexBuffer[1] = (short) y;
		vertexBuffer[2] = (short) x;
		vertexBuffer[3] = (short) (y + -height - 1);
		vertexBuffer[4] = (short) (width + x - 1);
		vertexBuffer[5] = (short) (y + -height - 1);
		vertexBuffer[6] = (short) (width + x - 1);
		vertexBuffer[7] = (short) y;
		vertexBuffer[8] = (short) (x - 1);
		vertexBuffer[9] = (short) y;
		
		currentPaint.drawLines(vertexBuffer, 0, 10, this.renderColor);
	}

	/**
	 * Straight sides go through drawLine and each corner arc is copied from getRoundPoints into a
	 * local array, offset from its center, so the shared cache stays unchanged.
	 */
	@Override
	public void drawRoundRect(int x, int y, int width, int height,
			int arcW, int arcH) {

		if (!checkApplyClip(x, y, width, height)) return;
		
		
		int rx = arcW;
		int ry = arcH;

		int p1 = x + rx; //左のX
		int p2 = width + x - rx; //右のX
		int p3 = y + ry; //上の円弧の中心Y
		int p4 = height + y - ry; //下の円弧の中心Y

		drawLine(p1, y, p2, y); // 上
		drawLine(p1, height + y - 1, p2, height + y - 1); // 下
		drawLine(x, p3, x, p4);//左
		drawLine(width + x - 1, p3, width + x - 1, p4);//右

		int[] points = getRoundPoints(rx, ry);
		int length = points.length;
		short[] vertexLines = new short[length];
		int i;

		for (i = 0; i < length; i += 2) {
			vertexLines[i] = (short) (p1 - points[i]);
			vertexLines[i + 1] = (short) (-p3 + points[i + 1]);
		}

		currentPaint.drawLines(vertexLines, 0, length, this.renderColor);

		// Moving the right and bottom centers in by one makes the arcs meet the sides at x + width
		// − 1 and y + height − 1.
		p2--;

		for (i = 0; i < length; i += 2) {
			vertexLines[i] = (short) (points[i] + p2);
			vertexLines[i + 1] = (short) (-p3 + points[i + 1]);
		}

		currentPaint.drawLines(vertexLines, 0, length, this.renderColor);

		p4--;

		for (i = 0; i < length; i += 2) {
			vertexLines[i] = (short) (p1 - points[i]);
			vertexLines[i + 1] = (short) (-p4 - points[i + 1]);
		}

		currentPaint.drawLines(vertexLines, 0, length, this.renderColor);

		for (i = 0; i < length; i += 2) {
			vertexLines[i] = (short) (points[i] + p2);
			vertexLines[i + 1] = (short) (-p4 - points[i + 1]);
		}

		currentPaint.drawLines(vertexLines, 0, length, this.renderColor);
	}

	/**
	 * Anchor 0 means TOP|LEFT. The masks split the anchor into its horizontal and vertical bits,
	 * so each switch matches one flag. A 40-pixel-wide string drawn with HCENTER at x 100 starts
	 * at 80; BASELINE is rejected.
	 */
	@Override
	public void drawString(String str, int x, int y, int anchor) {

		GLFontTexture ftexture = GLTextureManager.registerFont(fontFace,
				fontSize);

		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		switch (anchor & 13) {
		case LEFT:

			break;
		case HCENTER:

			x -= ftexture.stringWidth(str, fontSize) / 2;
			break;
		case RIGHT:

			x -= ftexture.stringWidth(str, fontSize);
			break;
		}
		switch (anchor & 114) {
		case TOP:

			break;
		case VCENTER:

			y -= ftexture.getFontHeight(fontSize) / 2;
			break;
		case BASELINE:

			throw new IllegalArgumentException("this option is not allowed.");

		case BOTTOM:

			y -= ftexture.getFontHeight(fontSize);
			break;
		}
		// With no clip the string is never measured; otherwise its box is clip-tested like any
		// shape.
		if (clip == null || checkApplyClip(x, y, ftexture.stringWidth(str, fontSize), ftexture.getFontHeight(fontSize))) {
			ftexture.drawString(this, str, x, y, this.renderColor, fontSize);
		}
	}
	
	/**
	 * Anchors like drawString, but the box is 2 pixels larger each way, so offsets gain 1 or 2 and
	 * the clip test adds 2.
	 */
	public void draw3DString(String str, int x, int y, int anchor, int bkColor) {

		GLFontTexture ftexture = GLTextureManager.registerFont(fontFace,
				fontSize);

		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		switch (anchor & 13) {
		case LEFT:

			break;
		case HCENTER:

			x -= ftexture.stringWidth(str, fontSize) / 2 + 1 ;
			break;
		case RIGHT:

			x -= ftexture.stringWidth(str, fontSize) + 2;
			break;
		}
		switch (anchor & 114) {
		case TOP:

			break;
		case VCENTER:

			y -= ftexture.getFontHeight(fontSize) / 2 + 1;
			break;
		case BASELINE:

			throw new IllegalArgumentException("this option is not allowed.");

		case BOTTOM:

			y -= ftexture.getFontHeight(fontSize) + 2;
			break;
		}
		if (clip == null
				|| checkApplyClip(x, y, ftexture.stringWidth(str, fontSize) + 2,
						ftexture.getFontHeight(fontSize) + 2)) {
			// A background with zero alpha is made opaque, then filtered; the text itself uses
			// renderColor.
			bkColor = ((bkColor & 0xFF000000) == 0) ? bkColor | 0xFF000000 : bkColor;
			
			ftexture.draw3DString(this, str, x, y, this.renderColor, filterColor(bkColor, this.colorFilter), fontSize);
		}
	}


	/**
	 * Draws the characters from offset up to offset + len.
	 */
	@Override
	public void drawSubstring(String str, int offset, int len, int x, int y,
			int anchor) {

		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y,
			int anchor) {

		drawString(new String(data, offset, length), x, y, anchor);
	}

	@Override
	public void drawChar(char character, int x, int y, int anchor) {

		drawString(new String(new char[] { character }), x, y, anchor);
	}

	private int arcPointsWidth;
	private int arcPointsHeight;
	private int arcPointsStartAngle;
	private int arcPointsArcAngle;
	private short[] arcPointsBuffer;

	/**
	 * One point per degree from startAngle, arcAngle + 1 in all, on radii width/2 and height/2
	 * (integer halves), truncated to short. Only the last result is cached and it is shared. For
	 * (100, 50, 0, 90) there are 91 points, from (50,0) to (0,25).
	 */
	public short[] getArcPoints(int width, int height, int startAngle,
			int arcAngle) {

		if (arcPointsBuffer != null && arcPointsWidth == width
				&& arcPointsHeight == height
				&& arcPointsStartAngle == startAngle
				&& arcPointsArcAngle == arcAngle)
			return arcPointsBuffer;

		short[] points = new short[(arcAngle + 1) * 2];

		for (int i = 0; i <= arcAngle; i += 1) {

			// Both callers subtract the Y value from the center, so angles from 0 to 180 lie above
			// the center on screen.
			double rad = ((startAngle + i) % 360) * Math.PI / 180.0;

			points[i * 2] = (short) ((width / 2) * (Math.cos(rad)));
			points[i * 2 + 1] = (short) ((height / 2) * (Math.sin(rad)));
		}
		arcPointsBuffer = points;
		arcPointsWidth = width;
		arcPointsHeight = height;
		arcPointsStartAngle = startAngle;
		arcPointsArcAngle = arcAngle;
		return points;
	}

	@Override
	public void drawArc(int x1, int y1, int width, int height, int startAngle,
			int arcAngle) {

		// The arc is centred on x1, y1, so its box starts half its size up-left.
		if (!checkApplyClip(x1 - width / 2, y1 - height / 2, width, height))
			return;
		short[] vertexLines = getArcPoints(width, height, startAngle, arcAngle);
		int length = vertexLines.length;
		// The cached points are copied, not shifted in place, because getArcPoints may hand the
		// same array back next time.
		short[] vertexes = new short[length];
		int i;
		for (i = 0; i < length; i += 2) {
			vertexes[i] = (short) (vertexLines[i] + x1);
			vertexes[i + 1] = (short) (-y1 + vertexLines[i + 1]);
		}
		currentPaint.drawLines(vertexes, 0, length, this.renderColor);
	}

	/**
	 * The arc is a fan of triangles from the center x, y through each consecutive pair of points.
	 */
	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {

		if (!checkApplyClip(x - width / 2, y - height / 2, width, height))
			return;
		short[] points = getArcPoints(width, height, startAngle, arcAngle);
		int count = points.length / 2;

		for (int i = 0; i < count - 1; i += 1) {
			// With small radii, neighboring degrees often round to the same point, and that pair
			// would make a zero-area triangle.
			if (points[i * 2] == points[i * 2 + 2]
					&& points[i * 2 + 1] == points[i * 2 + 3])
				continue;
			fillTriangle(x, y, x + points[i * 2], y - points[i * 2 + 1], x
					+ points[i * 2 + 2], y - points[i * 2 + 3]);
		}
	}

	@Override
	public void drawRGB(int[] rgbData, int offset, int scanlength, int x,
			int y, int width, int height, boolean processAlpha) {

		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {

		// The clip box is the bounding box; its width is max − min, with no added pixel.
		int minX = Math.min(x1, Math.min(x2, x3)), minY = Math.min(y1, Math.min(y2, y3));
		if (!checkApplyClip(minX, minY, Math.max(x1, Math.max(x2, x3)) - minX, Math.max(y1, Math.max(y2, y3)) - minY))
			return;
		vertexBuffer[0] = (short) x1;
		vertexBuffer[1] = (short) -y1;
		vertexBuffer[2] = (short) x2;
		vertexBuffer[3] = (short) -y2;
		vertexBuffer[4] = (short) x3;
		vertexBuffer[5] = (short) -y3;
		currentPaint.addDraw(vertexBuffer, 0, 6, this.renderColor);
	}

	@Override
	public void setStrokeStyle(int style) {

		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public int getStrokeStyle() {

		throw new IllegalArgumentException("this method can't be used.");
	}

	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width,
			int height, int transform, int x_dst, int y_dst, int anchor) {

		throw new IllegalArgumentException("this method can't be used.");
	}

	// ///////////////////////////////////////////////////////////////////
	// GLGLGraphics関係
	// ///////////////////////////////////////////////////////////////////

	public void drawBatch(GLGraphics ggraphics) {

		// Empty batches of the other instance are skipped.
		if (permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		for (int i = 0, len = ggraphics.paints.size(); i < len; i++) {
			
			GLPaint paint = ggraphics.paints.get(i);
			
			if (!paint.isEmpty()) {
				currentPaint.addDraw(paint);
			}
		}
	}
	
	public void drawBatch(GLGraphics ggraphics, int attachedColor) {

		if (permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		
		for (int i = 0, len = ggraphics.paints.size(); i < len; i++) {
			
			GLPaint paint = ggraphics.paints.get(i);
			
			if (!paint.isEmpty()) {
				currentPaint.addDraw(paint, attachedColor);
			}
		}
	}
	
	public void drawBatch(GLPaint.AtomicPaint atomicPaint, int attachedColor) {
		
		// Unlike the other drawBatch forms, this one is allowed on a permanent instance.
		if (permanent) {
			atomicPaint.texturePointer.setRecyclable(false);
			atomicPaint.vertexPointer.setRecyclable(false);			
		}
		
		currentPaint.addDraw(atomicPaint, attachedColor);		
	}
	/**
	 * Appends clones of the other instance's non-empty batches as separate entries, each with the
	 * offsets via setTranslateX2/Y2 and this instance's current clip. The open batch stays last:
	 * an empty one is taken out and put back, a used one is closed by newBatch. For example, [A,
	 * B(empty)] with clones C1 and C2 becomes [A, C1, C2, B].
	 */
	public void drawBatch2(GLGraphics ggraphics, int offsetx, int offsety) {

		if (permanent) throw new IllegalArgumentException("this method can't be used in permanent context.");
		if (currentPaint.isEmpty()) {
			paints.remove(paints.size()-1);
		}
		
		for (int i = 0, len = ggraphics.paints.size(); i < len; i++) {
			
			GLPaint paint = ggraphics.paints.get(i);
			
			if (!paint.isEmpty()) {
				GLPaint subBatch = paint.clone();
				subBatch.setTranslateX2(offsetx);
				subBatch.setTranslateY2(offsety);
				subBatch.setClip(clip);
				paints.add(subBatch);
			}
		}
		
		if (currentPaint.isEmpty()) {
			paints.add(currentPaint);
		} else {
			newBatch();
		}
	}

	/**
	 * GLTextureWrapperのブロックを描画
	 * 
	 * @param ntexture
	 * @param block
	 * @param colorTrans
	 * @param flip
	 * @param destx
	 * @param desty
	 */
	public void drawTexture(GLTextureWrapper ntexture, int block, int flip,
			int destx, int desty, int colorTrans) {

		// The area is tested only when a clip exists; flip values of 4 and above swap the block's
		// width and height for the test.
		if (clip != null) {
			int areaW;
			int areaH;
			if (flip >= 4) {
				areaW = ntexture.getAreaHeight(block);
				areaH = ntexture.getAreaWidth(block);
			} else {
				areaW = ntexture.getAreaWidth(block);
				areaH = ntexture.getAreaHeight(block);
			}
			if (!checkApplyClip(destx, desty, areaW, areaH))
				return;
		}
		currentPaint
				.addDraw(ntexture, block, flip, destx, desty, colorTrans);
	}

	/**
	 * GLTextureWrapperのブロックを描画 colorTransに初期値を指定
	 * 
	 * @param ntexture
	 * @param block
	 * @param flip
	 * @param destx
	 * @param desty
	 */
	public void drawTexture(GLTextureWrapper ntexture, int block, int flip,
			int destx, int desty) {

		// The default color transform is colorFilter, not renderColor, so the current color does
		// not tint textures.
		drawTexture(ntexture, block, flip, destx, desty, this.colorFilter);
	}
	
	public void drawTextureRotate(GLTextureWrapper ntexture, int block,
			int rotX, int rotY, int rotAngle, int destx, int desty) {

		// As in drawLine, the extent is not tested, but any pending clip is applied.
		checkApplyClip(0, 0, screenWidth, screenHeight);
		currentPaint
				.addDrawRotate(ntexture, block, rotX, rotY, rotAngle, destx, desty, this.colorFilter);
	}

	/**
	 * FreeQuad
	 * 
	 * @param ntexture
	 * @param block
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @param x4
	 * @param y4
	 * @param colorTrans
	 */
	public void drawTextureFree(GLTextureWrapper ntexture, int block, int x1,
			int y1, int x2, int y2, int x3, int y3, int x4, int y4,
			int colorTrans) {

		// As in drawLine, the quad is never culled; only a deferred clip may be applied.
		checkApplyClip(0, 0, screenWidth, screenHeight);
		currentPaint.addDraw(ntexture, block, x1, y1, x2, y2, x3, y3, x4, y4,
				colorTrans);
	}

	/**
	 * GLTextureWrapperのブロックを変形描画
	 * 
	 * @param ntexture
	 * @param block
	 * @param colorTrans
	 * @param flip
	 * @param destx
	 * @param desty
	 * @param destw
	 * @param desth
	 */
	public void drawTexture(GLTextureWrapper ntexture, int block, int flip,
			int destx, int desty, int destw, int desth, int colorTrans) {

		if (clip != null) {
			int areaW;
			int areaH;
			if (flip >= 4) {
				// A size of -1 means the block's own size.
				areaW = (desth != -1) ? desth : ntexture.getAreaHeight(block);
				areaH = (destw != -1) ? destw : ntexture.getAreaWidth(block);
			} else {
				areaW = (destw != -1) ? destw : ntexture.getAreaWidth(block);
				areaH = (desth != -1) ? desth : ntexture.getAreaHeight(block);
			}
		
			if (!checkApplyClip(destx, desty, areaW, areaH)) return;
		}
		currentPaint.addDraw(ntexture, block, flip, destx, desty, destw, desth, colorTrans);
	}

	/**
	 * GLTextureWrapperのブロックを変形描画 colorTransに初期値を指定
	 * 
	 * @param ntexture
	 * @param block
	 * @param flip
	 * @param destx
	 * @param desty
	 * @param destw
	 * @param desth
	 */
	public void drawTexture(GLTextureWrapper ntexture, int block, int flip,
			int destx, int desty, int destw, int desth) {

		drawTexture(ntexture, block, flip, destx, desty, destw, desth, this.colorFilter);
	}

	/**
	 * Only batches owned by this instance are destroyed; the rest are just dropped from the list.
	 */
	@Override
	public void destroy() {

		for (int i = 0, len = paints.size(); i < len; i++) {
			GLPaint paint = paints.get(i);
			if (paint.getOwner() == this) {
				paint.destroy();
			}
		}
		paints.clear();
	}

	/**
	 * resetします。
	 */
	public void clear() {
		// Returns to the constructor's state but keeps the existing paintBuffer; newBatch then
		// opens a fresh batch.
		destroy();
		setFont(Font.getDefaultFont());
		currentColor = -1;
		renderColor = -1;
		tx = ty = 0f;
		scale = 1;
		clip = null;
		colorFilter = -1;
		newBatch();
		clipApplyed = true;
	}
	
	/**
	 * ColorFilterを適用させる
	 * @param base
	 * @param filter
	 */
	public int filterColor(int base, int filter) {
		
		// -1 is opaque white, which leaves the other color unchanged under the multiply, so these
		// cases skip it.
		if (base == -1) return filter;
		if (filter == -1) return base;
		
		// Each channel is base × filter / 255 in floats, truncated: red 200 with filter red 128
		// gives 100.
		int a = (int)((((base >> 24) & 0xFF) / 255f) * (((filter >> 24) & 0xFF) / 255f) * 255f);
		int r = (int)((((base >> 16) & 0xFF) / 255f) * (((filter >> 16) & 0xFF) / 255f) * 255f);
		int g = (int)((((base >> 8) & 0xFF) / 255f) * (((filter >> 8) & 0xFF) / 255f) * 255f);
		int b = (int)(((base & 0xFF) / 255f) * ((filter & 0xFF) / 255f) * 255f);
		
		return (a << 24 | r << 16 | g << 8 | b);
	}
}
