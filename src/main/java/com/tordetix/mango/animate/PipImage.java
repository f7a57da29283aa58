/*
 * Reads a PIP-family image stream and uploads its frames to one GPU texture for drawing. The
 * constructor calls load, which picks a path from the three-character header and fills frameInfo
 * with packed sizes and frameData, frameData32 or mergeImage. For non-merged streams the
 * constructor then builds one GLBitmap per palette and frame into buffer. For merged streams
 * bindTexture cuts the regions out of the decoded images instead. bindTexture must run before
 * draw, getWidth or getHeight, because those read the texture it creates.
 */
package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTexture;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Parse and draw pip graphic file format.
 */
public class PipImage {
	/**
	 * Set for the PTP and PTJ headers, which use frameData32 with four bytes per pixel instead of
	 * palette indices.
	 */
	private boolean isTrueColor;

	// color format type
	private static final String HEAD = "PIP";
	private static final String HEAD_EX = "PIE";
	private static final String HEAD_CLR = "PJP";
	private static final String HEAD_CLR_EX = "PJE";
	private static final String HEAD_MG = "PIM"; // merged PIP
	private static final String HEAD_TRUE_CLR = "PTP";
	private static final String HEAD_TRUE_CLR_JPEG = "PTJ";

	// merged data
	private boolean mergeMode;
	private Image[] mergeImage;
	/**
	 * Non-merged: one int per frame with width in bits 10-19 and height in bits 0-9. Merged: two
	 * ints per region, as packed in load.
	 */
	private int[] frameInfo;
	// bytes per pixel of the frame data
	private int bytesPerPixel = 1;

	// data for indexed color format
	private byte[][] frameData;
	private int[][] frameData32;
	private int[][] palette;

	public PipImage(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream(is);
		load(dis);
		if (mergeMode)
			return;

		// generate image clips
		buffer = new Object[palette.length * frameInfo.length];
		for (int p = 0; p < palette.length; p++)
			for (int i = 0; i < frameInfo.length; i++)
				buffer[p * frameInfo.length + i] = make(p, i);

		// frameData and palette can be deleted
		frameData = null;
		frameData32 = null;
		// Keeps the outer length with null rows, so getPaletteCount and getFrameCount still work
		// after the pixel data is freed.
		palette = new int[palette.length][];
	}

	public boolean isMergeImage() {
		return mergeMode;
	}

	public Image[] getMergeImage() {
		return mergeImage;
	}

	public int[] getMergeFrameInfo() {
		return frameInfo;
	}

	public void draw(Graphics g, int index, int x, int y, int rot) {
		draw(g, index, x, y, -1, -1, rot, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draw image.
	 * @param g graphics
	 * @param index clip index
	 * @param x anchor point
	 * @param y
	 * @param width destination size
	 * @param height
	 * @param rot rotation
	 * @param anchor -
	 */
	public void draw(Graphics g, int index, int x, int y, int width, int height, int rot, int anchor) {
		GLGraphics gl = (GLGraphics) g;

		// -1 means use the clip's own size, which is read from the texture, so bindTexture must
		// have run.
		if (width == -1)
			width = getWidth(index);
		if (height == -1)
			height = getHeight(index);

		// For rot of 4 or more the drawn box is turned a quarter turn, so width and height swap
		// when anchoring. For example, width 40, height 20 and HCENTER shift x by 10, not 20.
		if (rot < 4) {// not rotated by 90 degrees
			if ((anchor & Graphics.HCENTER) > 0) {
				x -= width / 2;
			} else if ((anchor & Graphics.RIGHT) > 0) {
				x -= width;
			}
			if ((anchor & Graphics.VCENTER) > 0) {
				y -= height / 2;
			} else if ((anchor & Graphics.BOTTOM) > 0) {
				y -= height;
			}
		} else {
			if ((anchor & Graphics.HCENTER) > 0) {
				x -= height / 2;
			} else if ((anchor & Graphics.RIGHT) > 0) {
				x -= height;
			}
			if ((anchor & Graphics.VCENTER) > 0) {
				y -= width / 2;
			} else if ((anchor & Graphics.BOTTOM) > 0) {
				y -= width;
			}
		}

		gl.drawTexture(texture, index, rot, x, y, width, height);
	}

	public int getWidth(int index) {
		return texture.getAreaWidth(index);
	}

	public int getHeight(int index) {
		return texture.getAreaHeight(index);
	}

	/**
	 * @return total frame count
	 */
	public int getFrameCount() {
		// Merged frameInfo holds two ints per region.
		if (mergeMode)
			return frameInfo.length / 2;
		return frameInfo.length * palette.length;
	}

	/**
	 * @return block count of a palette
	 */
	public int getBlockCount() {
		return frameInfo.length;
	}

	/**
	 * @return palette count
	 */
	public int getPaletteCount() {
		if (mergeMode)
			return 1;
		return palette.length;
	}

	/**
	 * Create a frame.
	 * @param paletteIndex Palette index.
	 * @param index Frame index.
	 * @return The frame.
	 */
	private Object make(int paletteIndex, int index) {
		// With frameInfo (40 << 10) | 20, this gives w = 40 and h = 20. The higher bits from
		// readFrame are ignored.
		int w = ((frameInfo[index] >> 10) & 1023);
		int h = (frameInfo[index] & 1023);

		// full-color image
		if (isTrueColor) {
			// The pixel array must hold at least w * h ints.
			if (frameData32[index].length < w * h)
				throw new IllegalArgumentException("file corrupt");
			GLBitmap bitmap = new GLBitmap(frameData32[index], w, h);
			bitmap.convertARGB2ABGR();
			return bitmap;
		}

		// apply palette (converted ARGB to ABGR into a copy)
		int[] data = new int[w * h];
		int[] pal0 = this.palette[paletteIndex];
		byte[] buf = this.frameData[index];
		if (buf.length < w * h * bytesPerPixel)
			throw new IllegalArgumentException("file corrupt");
		int[] pal = new int[pal0.length];

		for (int i = pal0.length - 1, c; i >= 0; i--) {
			c = pal0[i];
			// Swaps the red and blue bytes and keeps alpha and green: 0xFF112233 becomes
			// 0xFF002200 | 0x00330000 | 0x11 = 0xFF332211.
			int alphaGreen = 0xff00ff00 & c;
			int red =  0x00ff0000 & c;
			int blue = 0x000000ff & c;
			pal[i] = alphaGreen | (blue << 16) | (red >> 16);
		}

		// b counts pixels. In two-byte mode each index is big-endian at buf[2b] and buf[2b+1], so
		// bytes 0x01, 0x02 give index 258.
		for (int j = 0, b = 0; j < h; j++) {
			for (int k = 0; k < w; k++, b++) {
				int v;
				if (bytesPerPixel == 1)
					v = buf[b] & 0xff;
				else
					v = ((buf[b * 2] & 0xff) << 8) | (buf[b * 2 + 1] & 0xff);
				if (v >= pal.length)
					throw new IllegalArgumentException("file corrupt");
				data[b] = pal[v];
			}
		}

		return new GLBitmap(data, w, h);
	}

	/**
	 * Read data from a pip input stream.
	 */
	private void load(DataInputStream dis) throws IOException {
		// The header is compared to the constants. A header that matches none of them takes the
		// one-byte indexed path.
		char[] header = new char[3];
		for (int i = 0; i < 3; i++)
			header[i] = (char) dis.read();
		String head = new String(header);

		// it is a merged file
		if (HEAD_MG.equals(head)) {
			mergeMode = true;

			// block info
			byte[] info = new byte[dis.readUnsignedShort()];
			dis.readFully(info);
			info = Zip.inflate(info);
			ByteArrayInputStream bais = new ByteArrayInputStream(info);
			DataInputStream dis1 = new DataInputStream(bais);
			int count = dis1.readUnsignedByte();
			frameInfo = new int[count * 2];
			for (int i = 0; i < count; i++) {
				int t = dis1.readUnsignedShort();
				int l = dis1.readUnsignedShort();
				int r = dis1.readUnsignedByte();
				int b = dis1.readUnsignedByte();
				// The first int holds t and l, the second r and b. bindTexture reads the second
				// one as width and height.
				frameInfo[i << 1] = (t << 16) | l;
				frameInfo[(i << 1) + 1] = (r << 16) | b;
			}
			dis1.close();

			// images (shared data is inserted after each image's first 33 bytes)
			count = dis.readByte() & 0xff;
			int pubLen = dis.readShort() & 0xffff;
			byte[] pubData = new byte[pubLen];
			dis.readFully(pubData);

			// merged image
			mergeImage = new Image[count];
			for (int i = 0; i < count; i++) {
				int len = dis.readShort() & 0xffff;
				if (len < 33)
					throw new IOException("file corrupt");
				// Each image is its own first 33 bytes, then the shared bytes, then its remaining
				// len - 33 bytes. With len 100 and pubLen 50, the shared bytes fill 33-82 and the
				// rest fills 83-149.
				int total = pubLen + len;
				byte[] data = new byte[total];

				dis.readFully(data, 0, 33);
				System.arraycopy(pubData, 0, data, 33, pubLen);
				dis.readFully(data, pubLen + 33, len - 33);
				mergeImage[i] = Image.createImage(data, 0, data.length);
			}

			return;
		}

		mergeMode = false;

		// bytes per pixel
		if (HEAD_CLR.equals(head) || HEAD_CLR_EX.equals(head)) {
			// PJP and PJE use two-byte palette indices.
			bytesPerPixel = 2;
		} else {
			bytesPerPixel = 1;
		}
		// full-color or indexed color
		if (HEAD_TRUE_CLR.equals(head) || HEAD_TRUE_CLR_JPEG.equals(head)) {
			isTrueColor = true;
			bytesPerPixel = 4;
		}

		// get palette
		int paletteCount = dis.readByte() & 255;
		if (isTrueColor) {
			// A single empty palette makes palette.length 1, so the constructor builds exactly one
			// bitmap per frame.
			palette = new int[1][0];
		} else {
			palette = new int[paletteCount][];
			for (int i = 0; i < paletteCount; i++)
				palette[i] = readPalette(dis);
		}

		// mixed JPEG, read and draw JPEG to buffer
		if (HEAD_TRUE_CLR_JPEG.equals(head)) {
			readMergeJPEG(dis);
			return;
		}

		// get frames
		int frameCount = dis.readByte() & 255;
		// 255 is an escape to a signed 16-bit count, and negative counts are rejected.
		if (frameCount == 255)
			frameCount = dis.readShort();
		if (frameCount < 0)
			throw new IOException("file corrupt");
		frameInfo = new int[frameCount];
		if (isTrueColor) {
			frameData32 = new int[frameCount][];
		} else {
			frameData = new byte[frameCount][];
		}
		for (int i = 0; i < frameCount; i++)
			readFrame(dis, i);
	}

	/**
	 * Process mixed JPEG image, convert jpeg to pip.
	 * @param dis .jpeg file
	 * @throws IOException error
	 */
	protected void readMergeJPEG(DataInputStream dis) throws IOException {
		// Of the three header bytes only the middle one, the alpha bit depth, is kept.
		dis.read();
		int bitDepth = dis.read(); // alpha bits per pixel
		dis.read();

		// template info
		short count = dis.readShort();
		if (count < 0)
			throw new IOException("file corrupt");
		this.frameInfo = new int[count];
		int[] x = new int[count];
		int[] y = new int[count];
		int[] w = new int[count];
		int[] h = new int[count];
		for (int i = 0; i < count; i++) {
			x[i] = dis.readShort() & 0xffff;
			y[i] = dis.readShort() & 0xffff;
			w[i] = dis.readShort() & 0xffff;
			h[i] = dis.readShort() & 0xffff;
			// Only the low 10 bits of each size go into frameInfo. The pixel arrays use the full w
			// and h.
			frameInfo[i] = ((w[i] & 1023) << 10) | (h[i] & 1023);
		}

		// skipped fields
		dis.readShort();
		dis.readShort();

		// alpha buffer info
		int count2 = dis.readInt();
		if (count2 < 0)
			throw new IOException("file corrupt");
		byte[] data = new byte[count2];
		int dw = dis.readShort() & 0xffff;
		int dh = dis.readShort() & 0xffff;

		// alpha buffer data
		dis.readFully(data);

		// decompress data, read alpha
		data = Zip.inflate(data);
		// The alpha plane must be exactly dh rows of dw bytes.
		if (data.length != dw * dh)
			throw new IllegalArgumentException("file corrupt");

		// jpeg data size
		count2 = dis.readInt();
		if (count2 < 0)
			throw new IOException("file corrupt");
		byte[] jpeg = new byte[count2];

		// read and decode jpeg
		dis.readFully(jpeg);
		Image jpeg2 = Image.createImage(jpeg, 0, jpeg.length);
		// generate pip pixels
		frameData32 = new int[count][];
		for (int i = 0; i < count; i++) {
			int dx = x[i];
			int dy = y[i];
			int[] frm = new int[w[i] * h[i]];
			// jpeg is optional
			if (jpeg2 != null)
				jpeg2.getRGB(frm, 0, w[i], dx, dy, w[i], h[i]);

			int endY = dy + h[i];
			int endX = dx + w[i];
			// Rows must fit within dh, and the last pixel's bits must fit in a dw-byte row. At 4
			// bits, endX 10 needs 40 bits, so dw must be at least 5.
			if (endY > dh || endX * bitDepth > dw * 8)
				throw new IllegalArgumentException("file corrupt");
			for (int n = 0; dy < endY; dy++) {
				int ofs = dy * dw;
				for (int x1 = dx; x1 < endX; x1++) {
					// Clears whatever alpha getRGB returned before the mask alpha is OR-ed in.
					frm[n] &= 0xffffff;
					byte alpha;
					if (bitDepth == 8) {
						alpha = data[ofs + x1];
					} else if (bitDepth == 4) {
						int b;
						int bp = x1 / 2;
						int bit = x1 % 2;
						// Moves this pixel's nibble to the high half and copies it into the low
						// half. Byte 0x3C at an odd x gives 0xC0, then 0xCC.
						b = (data[ofs + bp] << (bit * 4)) & 0xf0;
						b |= (b >> 4);
						alpha = (byte) b;
					} else if (bitDepth == 2) {
						int b1;
						int bp = x1 / 4;
						int bit = x1 % 4;
						// Repeats the two-bit value across the byte: 0b10 gives 0x80, 0xA0, then
						// 0xAA.
						b1 = (data[ofs + bp] << (bit * 2)) & 0xc0;
						b1 |= (b1 >> 2);
						b1 |= (b1 >> 4);
						b1 |= (b1 >> 6);
						alpha = (byte) b1;
					} else if (bitDepth == 1) {
						int bp = x1 / 8;
						int bit = x1 % 8;
						// One bit maps to fully opaque or fully transparent.
						int a2 = (data[ofs + bp] << bit) & 0x80;
						alpha = a2 == 128 ? (byte) 255 : (byte) 0;
					} else {
						throw new IllegalArgumentException("invalid alpha bits: "
								+ bitDepth);
					}

					// The byte's sign extension is shifted out, so (byte) 0xAA yields 0xAA000000.
					frm[n] |= alpha << 24;
					n++;
				}
			}

			frameData32[i] = frm;
		}
	}

	/**
	 * Read a pip palette.
	 */
	private int[] readPalette(DataInputStream dis) throws IOException {
		// The entry count is followed by 4 skipped bytes, then one int per entry, which make
		// treats as ARGB.
		int i = dis.readInt();
		if (i < 0)
			throw new IOException("file corrupt");
		int[] palette = new int[i];
		dis.skip(4);
		for (int j = 0; j < i; j++)
			palette[j] = dis.readInt();
		return palette;
	}

	private void readFrame(DataInputStream dis, int index) throws IOException {
		// The stored length minus 6 is the size of the payload read after the header fields.
		int len = dis.readInt() - 6;
		if (len < 0)
			throw new IOException("file corrupt");
		dis.readFully(new byte[4]);

		byte a1 = dis.readByte();
		byte a2 = dis.readByte();
		short w = dis.readShort();
		short h = dis.readShort();

		// optional extra int
		if (dis.readByte() == 1)
			dis.readInt();

		byte data[] = new byte[len];
		dis.readFully(data);
		data = Zip.inflate(data);
		if (isTrueColor) {
			// Every 4 inflated bytes become one pixel int through MathUtil.getInt.
			frameData32[index] = new int[data.length / 4];
			for (int i = 0; i < data.length; i += 4) {
				frameData32[index][i / 4] = MathUtil.getInt(data, i);
			}
		} else {
			frameData[index] = data;
		}

		// a1's low 3 bits go to bits 28-30 and a2 to bits 20-27, above the width and height that
		// make reads.
		frameInfo[index] = ((a1 & 7) << 28)
				| ((a2 & 255) << 20)
				| ((w & 1023) << 10)
				| (h & 1023);
	}

	private Object[] buffer;
	private GLTextureWrapper texture;

	/**
	 * Put frames to GPU texture.
	 */
	public void bindTexture(String group, String name) {
		// Binds only once. buffer is cleared at the end, so it cannot be rebuilt.
		if (this.texture != null)
			return;

		// extract regions of merged file
		if (mergeMode) {
			buffer = new Object[frameInfo.length / 2];
			for (int i = 0; i < buffer.length; i++) {
				int t = (frameInfo[i << 1] >> 16) & 0xffff;
				int l = frameInfo[i << 1] & 0xffff;
				int w = (frameInfo[(i << 1) + 1] >> 16) & 0xffff;
				int h = frameInfo[(i << 1) + 1] & 0xffff;

				int[] rgb = new int[w * h];
				// The top two bits of t pick one of up to four merged images, its low 14 bits give
				// the x origin, and l gives y.
				int imageId= (t >>14) & 3;
				if (imageId >= mergeImage.length)
					throw new IllegalArgumentException("file corrupt");
				mergeImage[imageId].getRGB(rgb, 0, w, t & 0x3fff, l, w, h);
				buffer[i] = new GLBitmap(rgb, w, h);
				((GLBitmap) buffer[i]).convertARGB2ABGR();
				((GLBitmap) buffer[i]).addBorder();
			}
			mergeImage = null;
		} else {
			for (int i = 0; i < buffer.length; i++)
				((GLBitmap) buffer[i]).addBorder();
		}

		// put to texture
		int[][] areas = new int[buffer.length][];
		GLBitmap[] frames = new GLBitmap[buffer.length];
		for (int i = 0; i < frames.length; i++)
			frames[i] = (GLBitmap) buffer[i];
		// registerDynamicImage fills one area per frame. Each area is inset by one pixel on every
		// side, so the border added above is excluded from sampling.
		GLTexture glTexture = GLTextureManager.registerDynamicImage(group, name, frames, areas);
		this.texture = new GLTextureWrapper(glTexture, buffer.length);

		for (int i = 0; i < buffer.length; i++)
			this.texture.defineArea(areas[i][0] + 1, areas[i][1] + 1,
					areas[i][2] - 2, areas[i][3] - 2);
		// The bitmaps now live in the texture, so the CPU copies are released.
		buffer = null;
	}

	public GLTextureWrapper getTexture() {
		return texture;
	}
}
