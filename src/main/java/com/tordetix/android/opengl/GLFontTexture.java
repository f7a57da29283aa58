/*
 * Keeps a texture atlas of glyphs and turns strings into cached quad batches drawn through
 * GLGraphics. Canvas draws each new char into its own bitmap, which is queued with its atlas
 * position under the pendingBitmap lock and uploaded by the next bind. charIndices maps the char
 * to the wrapper area that covers it. Strings are cached both in a map and in a circular doubly
 * linked list whose most recently used node is bufferHead. When the atlas fills, all glyphs,
 * queued uploads and cached strings are dropped, and the string being built starts over.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLFontTexture extends GLTexture {
	protected transient Canvas canvas;
	protected Paint fontPaint;
	protected short[] charIndices;
	protected GLTextureWrapper wrapper;
	protected Typeface typeface;
	protected int fontSize;
	protected int lineHeight;
	protected int currentX;
	protected int currentY;
	protected float scale;
	protected int baseline;
	/**
	 * These three lists run in parallel and are always added to and cleared together under the
	 * lock on pendingBitmap.
	 */
	protected List<Bitmap> pendingBitmap = new ArrayList<Bitmap>();
	protected List<Integer> pendingBitmapX = new ArrayList<Integer>();
	protected List<Integer> pendingBitmapY = new ArrayList<Integer>();
	
	protected static class DrawTextBufferNode {
		public String str;
		public int refx;
		public int refy;
		public GLPaint.AtomicPaint paint;
		public GLPaint.AtomicPaint backgroundPaint;
		public int lastDrawTick;
		
		public DrawTextBufferNode next;
		public DrawTextBufferNode prev;
	}
	/**
	 * Any node still cached has all its chars in the atlas, because resetGlyphs also empties the
	 * cache.
	 */
	protected DrawTextBufferNode bufferHead = null;
	protected HashMap<String, DrawTextBufferNode> bufferSearchTable = new HashMap<String, DrawTextBufferNode>();
	
	public GLFontTexture(Typeface typeface, int size, int width, int height, float scale) {
		this.canvas = new Canvas();
		this.width = width;
		this.height = height;
		this.loaded = false;
		this.typeface = typeface;
		this.fontSize = size;
		this.scale = scale;
		fontPaint = new Paint();
		fontPaint.setTypeface(typeface);
		fontPaint.setAntiAlias(true);
		fontPaint.setColor(0xffffffff);
		fontPaint.setTextSize(size);
		// Because baseline is -top, a glyph drawn at y = baseline has its top at row 0: top -20
		// and bottom 5 give a 25-pixel row with baseline 20.
		Paint.FontMetricsInt metrics = fontPaint.getFontMetricsInt();
		this.lineHeight = metrics.bottom - metrics.top;
		this.baseline = -metrics.top;
		this.currentX = 0;
		this.currentY = 0;
		// One slot per possible char value; -1 means the char has no atlas area yet.
		this.charIndices = new short[0x10000];
		Arrays.fill(charIndices, (short) -1);
		wrapper = new GLTextureWrapper(this, 100);
	}
	
	public boolean isFont(Typeface typeface, int size) {
		return (this.typeface == typeface) && (this.fontSize == size);
	}
	
	protected void clearBuffer() {
		if (bufferHead != null) {
			DrawTextBufferNode scan = bufferHead;
			do {
				GLBufferManager.release(scan.paint.texturePointer);
				GLBufferManager.release(scan.paint.vertexPointer);
				if (scan.backgroundPaint != null) {
					GLBufferManager.release(scan.backgroundPaint.texturePointer);
					GLBufferManager.release(scan.backgroundPaint.vertexPointer);
				}
				scan = scan.next;
			} while (scan != bufferHead);
			bufferHead = null;
			bufferSearchTable.clear();
		}
	}
	
	@Override
	public void destroy(GL10 gl) {
		if (loaded && gl != null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glDeleteTextures(1, new int[] { textureID }, 0);
			loaded = false;
			GLTextureManager.textureCounter--;
		}
		// The next bind makes an empty texture, so every glyph is drawn into it again.
		resetGlyphs();
	}

	@Override
	public void bind(GL10 gl) {
		if (!loaded) {
			int[] textureIDs = new int[1];
			gl.glGenTextures(1, textureIDs, 0);
			textureID = textureIDs[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
			// Uses linear filtering at atlas scale 1 or more and nearest below that; clamping
			// stops sampling at the atlas edge from wrapping around.
			if (this.scale >= 1) {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			} else {
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D,
						GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			// A null pointer allocates width by height of storage with no content; glyph images
			// arrive through the queue below.
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height,
				0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
			loaded = true;
			GLTextureManager.textureCounter++;
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
		}
		synchronized (pendingBitmap){
			if (pendingBitmap.size() > 0) {
				for (int i = 0; i < pendingBitmap.size(); i++) {
					Bitmap bitmap = pendingBitmap.get(i);
					GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0,
							pendingBitmapX.get(i), pendingBitmapY.get(i), bitmap);
					bitmap.recycle();
				}
				pendingBitmap.clear();
				pendingBitmapX.clear();
				pendingBitmapY.clear();
			}
		}
	}
	
	/** Drops char slots, queued uploads, wrapper areas and cached strings. */
	private void resetGlyphs() {
		currentX = 0;
		currentY = 0;
		Arrays.fill(charIndices, (short) -1);
		synchronized (pendingBitmap) {
			for (Bitmap b : pendingBitmap) b.recycle();
			pendingBitmap.clear();
			pendingBitmapX.clear();
			pendingBitmapY.clear();
		}
		wrapper.clear();
		clearBuffer();
	}

	protected boolean addChar(char c) {
		String s = "" + c;
		// The local width is the glyph's width, and this.width is the atlas width. Glyphs pack
		// left to right in rows of lineHeight: with an atlas 256 wide, currentX 250 and a 10-pixel
		// glyph, 260 exceeds 256, so the glyph starts the next row.
		int width = (int) fontPaint.measureText(s);
		if (currentX + width > this.width) {
			currentX = 0;
			currentY += lineHeight;
		}
		if (currentY + lineHeight > height) {
			// Returning false tells the caller that every earlier slot is gone and the string must
			// be rebuilt.
			resetGlyphs();
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, lineHeight, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		canvas.drawText(s, 0, baseline, fontPaint);
		synchronized (pendingBitmap) {
			pendingBitmap.add(bitmap);
			pendingBitmapX.add(currentX);
			pendingBitmapY.add(currentY);
		}
		charIndices[c] = (short) wrapper.defineArea(currentX, currentY, width, lineHeight);
		currentX += width;
		return true;
	}
	
	public int getFontHeight(int size) {
		// Multiplies and divides in ints before applying scale: lineHeight 30, size 12, fontSize
		// 24 and scale 1.5 give 15 * 1.5 = 22.5, rounded up to 23.
		return (int) Math.ceil(lineHeight * size / fontSize * this.scale);
	}
	
	public int stringWidth(String string, int size) {
		int width = (int) fontPaint.measureText(string);
		return (int) Math.ceil(width * size / fontSize * this.scale);
	}
	
	public void draw3DString(GLGraphics draw, String string, int x, int y, int fontColor, int borderColor, int fontSize) {
		if (string == null || string.length() == 0) return;
		// Shifting down-right by one keeps the outline, which reaches one pixel up and left,
		// starting at the given x, y.
		x++;
		y++;
		DrawTextBufferNode node = getBufferedStringPaint(string, x, y, true);
		// The cached quads sit at refx, refy from their first use, so translating by the
		// difference reuses them at any position; the outline is drawn first so the fill lands
		// over it.
		if (fontSize == this.fontSize && this.scale == 1) {
			draw.translate(x - node.refx, y - node.refy);
			draw.drawBatch(node.backgroundPaint, borderColor);
			draw.drawBatch(node.paint, fontColor);
			draw.translate(node.refx - x, node.refy - y);
		} else {
			float scale = draw.getScale();
			// tscale is the requested size over the atlas size, times scale; size 12 on a 24 atlas
			// at scale 1 gives 0.5. The translation subtracts ref times tscale because the quads
			// are scaled with it, and both changes are undone afterwards.
			float tscale = (float) fontSize / this.fontSize * this.scale;
			draw.translate(x - node.refx * tscale, y - node.refy * tscale);
			draw.setScale(scale * tscale);
			draw.drawBatch(node.backgroundPaint, borderColor);
			draw.drawBatch(node.paint, fontColor);
			draw.setScale(scale);
			draw.translate(-x + node.refx * tscale, -y + node.refy * tscale);
		}
	}
	
	public void drawString(GLGraphics draw, String string, int x, int y, int fontColor, int fontSize) {
		if (string == null || string.length() == 0) return;
		DrawTextBufferNode node = getBufferedStringPaint(string, x, y, false);
		float tscale = (float) fontSize / this.fontSize * this.scale;
		if (tscale >= 0.99f && tscale <= 1.01f) {
			draw.translate(x - node.refx, y - node.refy);
			draw.drawBatch(node.paint, fontColor);
			draw.translate(node.refx - x, node.refy - y);
		} else {
			float scale = draw.getScale();
			draw.translate(x - node.refx * tscale, y - node.refy * tscale);
			draw.setScale(scale * tscale);
			draw.drawBatch(node.paint, fontColor);
			draw.setScale(scale);
			draw.translate(-x + node.refx * tscale, -y + node.refy * tscale);
		}
	}
	
	protected DrawTextBufferNode getBufferedStringPaint(String string, int x, int y, boolean createBg) {
		
		// On a hit, the node is stamped with the current tick and moved to the head; a node cached
		// without an outline gets one when createBg asks.
		DrawTextBufferNode node = bufferSearchTable.get(string);
		if (node != null) {
			node.lastDrawTick = GLGraphics.tick;
			if (node != bufferHead) {		
				// Unlinks the node and reinserts it just before the old head, which in a ring is
				// the tail position, then makes it the head.
				node.next.prev = node.prev;
				node.prev.next = node.next;
				node.prev = bufferHead.prev;
				node.next = bufferHead;
				
				node.prev.next = node;
				bufferHead.prev = node;
				bufferHead = node;
			}
			if (createBg && node.backgroundPaint == null) createBackground(node);
			return node;
		}
		
		int length = string.length();
		GLPaint paint = new GLPaint(0, 0, 1, null, new GLPaintBuffer(string.length() * 2));
		int tx = x;
		int ty = y;
		for (int i = 0; i < length; i++) {
			// The char value indexes charIndices directly, and the stored short is masked the same
			// way below so area indices above 32767 stay positive.
			int c = string.charAt(i) & 0xffff;
			if (charIndices[c] == -1) {
				// the glyph atlas was full and got reset, start over
				if (!addChar((char) c)) {
					// A reset cleared every earlier glyph of this string, so the loop restarts
					// from index 0 with the quads built so far dropped.
					i = -1;
					tx = x;
					paint.paintBuffer.reset();
					continue;
				}
			}
			c = charIndices[c] & 0xffff;
			// Advances by the area's width, which is the width addChar measured for this glyph.
			paint.addDraw(wrapper, c, 0, tx, ty, -1);
			tx += wrapper.getAreaWidth(c);
		}
		paint.endDraw();
		
		node = new DrawTextBufferNode();
		node.str = string;
		node.refx = x;
		node.refy = y;
		node.paint = paint.atomics.get(0);
		node.lastDrawTick = GLGraphics.tick;
		
		bufferSearchTable.put(string, node);
		// A reset in the loop above empties the cache, so this branch can run even when strings
		// were cached before.
		if (bufferHead == null) {
			node.next = node;
			node.prev = node;
			bufferHead = node;
		} else {
			node.prev = bufferHead.prev;
			node.next = bufferHead;
			
			node.prev.next = node;
			bufferHead.prev = node;
			bufferHead = node;
			
			// The old tail, now just before the new head, is evicted only when it was not drawn
			// within the last five ticks, and at most one node goes per new string.
			if (node.prev.lastDrawTick < GLGraphics.tick - 5) {
				DrawTextBufferNode prev = bufferHead.prev;
				bufferSearchTable.remove(prev.str);
				
				prev.prev.next = bufferHead;
				bufferHead.prev = prev.prev;
				
				GLBufferManager.release(prev.paint.texturePointer);
				GLBufferManager.release(prev.paint.vertexPointer);
				if (prev.backgroundPaint != null) {
					GLBufferManager.release(prev.backgroundPaint.texturePointer);
					GLBufferManager.release(prev.backgroundPaint.vertexPointer);
				}
			}
		}
		
		if (createBg) createBackground(node);
		return node;
	}
	
	/**
	 * Draws each glyph eight times at one-pixel offsets around its position, forming an outline in
	 * the border colour. Its buffer is sized 16 per char against 2 for the plain paint, in step
	 * with eight quads per glyph.
	 */
	protected void createBackground(DrawTextBufferNode node) {
		int length = node.str.length();
		GLPaint paint = new GLPaint(0, 0, 1, null, new GLPaintBuffer(length * 16));
		int tx = node.refx;
		int ty = node.refy;
		for (int i = 0; i < length; i++) {
			int c = node.str.charAt(i) & 0xffff;
			c = charIndices[c] & 0xffff;
			paint.addDraw(wrapper, c, 0, tx - 1, ty - 1, -1);
			paint.addDraw(wrapper, c, 0, tx, ty - 1, -1);
			paint.addDraw(wrapper, c, 0, tx + 1, ty - 1, -1);
			paint.addDraw(wrapper, c, 0, tx - 1, ty, -1);
			paint.addDraw(wrapper, c, 0, tx + 1, ty, -1);
			paint.addDraw(wrapper, c, 0, tx - 1, ty + 1, -1);
			paint.addDraw(wrapper, c, 0, tx, ty + 1, -1);
			paint.addDraw(wrapper, c, 0, tx + 1, ty + 1, -1);
			tx += wrapper.getAreaWidth(c);
		}
		paint.endDraw();
		node.backgroundPaint = paint.atomics.get(0);
	}
}
