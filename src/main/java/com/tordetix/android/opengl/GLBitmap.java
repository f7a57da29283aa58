/*
 * Holds one image in one of three forms (an Android Bitmap with the encoded bytes it came from, an
 * int array of packed pixels, or a direct buffer of raw RGBA bytes) and uploads it into the bound
 * GL texture at an offset. The constructor chosen decides the form, and loadToHardware, save and
 * getBuffer each branch on which fields are non-null. load and save share one stream layout: a
 * type byte, then either a length and encoded bytes (type 0) or width, height, length and raw
 * bytes.
 */
package com.tordetix.android.opengl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLBitmap {
    protected Bitmap bitmap;
    protected int[] pixels;
    protected int width;
    protected int height;
    protected ByteBuffer buffer;
    protected byte[] rawData;
    protected boolean autoRelease;
    
    public GLBitmap(Bitmap bitmap) {
    	// Copies the pixels out and keeps no bitmap reference, so this form uploads through the
    	// int-array branch.
    	pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    	bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    	width = bitmap.getWidth();
    	height = bitmap.getHeight();
    	convertARGB2ABGR();
    }
    
    /**
     * Swaps the red and blue bytes in place and keeps alpha and green: 0xFF112233 becomes
     * 0xFF332211. On a little-endian device each int then reads out byte by byte as R, G, B, A,
     * the order GL_RGBA with GL_UNSIGNED_BYTE expects.
     */
    public void convertARGB2ABGR() {
    	for (int i = pixels.length - 1; i >= 0; i--) {
    		int pixel = pixels[i];
    		pixels[i] = (pixel & 0xff00ff00) | ((pixel & 0xff) << 16) | ((pixel & 0xff0000) >> 16);
    	}
    }
    
    public GLBitmap(Bitmap bitmap, byte[] rawData) {
    	this(bitmap, rawData, false);
    }
    
    /**
     * Keeps the decoded bitmap for upload and the encoded bytes only for save; with autoRelease
     * set, loadToHardware recycles the bitmap after uploading it.
     */
    public GLBitmap(Bitmap bitmap, byte[] rawData, boolean autoRelease) {
		this.bitmap = bitmap;
		this.rawData = rawData;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.autoRelease = autoRelease;
    }
    
    public GLBitmap(int[] pixels, int width, int height) {
    	this.pixels = pixels;
    	this.width = width;
    	this.height = height;
    }
    
    public GLBitmap(byte[] rgba, int width, int height) {
    	buffer = ByteBuffer.allocateDirect(rgba.length);
    	buffer.put(rgba);
    	buffer.position(0);
    	this.width = width;
    	this.height = height;
    }
    
    public int getWidth() {
    	return width;
    }
    
    public int getHeight() {
    	return height;
    }
    
    public Buffer getBuffer() {
    	if (buffer != null) return buffer;
    	return IntBuffer.wrap(pixels);
    }
    
    /**
     * Writes into the texture currently bound to GL_TEXTURE_2D with the image's top-left at x, y,
     * so the caller must first bind a texture big enough to hold it; the bitmap branch goes
     * through GLUtils and does not use gl.
     */
    public void loadToHardware(GL10 gl, int x, int y) {
		if (bitmap != null) {
		    if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
			    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y,
						bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE);
		    } else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444) {
			    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y,
						bitmap, GL10.GL_RGBA, GL10.GL_UNSIGNED_SHORT_4_4_4_4);
		    } else if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
			    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y,
						bitmap, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5);
		    } else {
			    GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, bitmap);
		    }
			if (autoRelease) bitmap.recycle();
			// Both the bitmap here and pixels below are dropped after one upload, so for these two
			// forms save works only before loadToHardware.
			bitmap = null;
		} else if (pixels != null) {
		    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, width, height,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
		} else {
		    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, x, y, width, height,
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		}
		pixels = null;
    }
    
    /**
     * Pads the int-array image by one pixel on every side, repeating edge pixels: a 2x2 image a b
     * / c d becomes the 4x4 rows a a b b, a a b b, c c d d, c c d d.
     */
    public void addBorder() {
    	// simple border, for bilinear filter
    	if (pixels == null) throw new IllegalArgumentException();
    	int[] colors = new int[(width + 2) * (height + 2)];
    	for (int i = 0; i < height; i++) {
    		System.arraycopy(pixels, i * width, colors, (i + 1) * (width + 2) + 1, width);
    	}
    	for (int i = 1; i < height + 1; i++) {
    		colors[(width + 2) * i] = colors[(width + 2) * i + 1];
    		colors[(width + 2) * i + width + 1] = colors[(width + 2) * i + width];
    	}
    	System.arraycopy(colors, width + 2, colors, 0, width + 2);
    	System.arraycopy(colors, (width + 2) * height, colors, (width + 2) * (height + 1), width + 2);
    	pixels = colors;
    	width += 2;
    	height += 2;
    	fixEdgeColor();
    }
    
    /**
     * Gives each fully transparent pixel the RGB of its first neighbour with nonzero alpha (left,
     * right, up, down, then the diagonals) and keeps its alpha at 0, so filtering blends toward
     * that colour. The outer ring is skipped so every neighbour offset stays inside the array;
     * width is already the padded width here.
     */
    protected void fixEdgeColor() {
    	// fix the color of the alpha = 0 edge to image edge
    	int[] direction = {-1, 1, -width, width, -width - 1, -width + 1, width - 1, width + 1};
    	for (int y = 1; y < height - 1; y++) {
    		int b_pos = y * width;
    		for (int x = 1; x < width - 1; x++) {
    			if ((pixels[b_pos + x] & 0xff000000) == 0) {
    				for (int i = 0; i < direction.length; i++) {
        				int neighbor = pixels[b_pos + x + direction[i]];
        				if ((neighbor & 0xff000000) != 0) {
        					pixels[b_pos + x] = neighbor & 0xffffff;
        					break;
        				}
        			}
    			}
    		}
    	}
    }
    
    public static GLBitmap load(DataInputStream in) throws IOException {
    	int type = in.read();
    	if (type == 0) {
    		int len = in.readInt();
    		byte[] encoded = new byte[len];
    		in.readFully(encoded);
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    		Bitmap bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.length, options);
    		return new GLBitmap(bitmap, encoded, true);
    	} else {
    		int width = in.readInt();
    		int height = in.readInt();
    		int len = in.readInt();
    		byte[] rgba = new byte[len];
    		in.readFully(rgba);
    		return new GLBitmap(rgba, width, height);
    	}
    }
    
    public void save(DataOutputStream out) throws IOException {
    	if (bitmap != null) {
    		out.write(0);
    		out.writeInt(rawData.length);
    		out.write(rawData);
    	} else if (pixels != null) {
    		out.write(1);
    		out.writeInt(width);
    		out.writeInt(height);
    		// Four bytes per pixel, low byte first: 0xFF332211 is written as 0x11, 0x22, 0x33,
    		// 0xFF, which gives R, G, B, A for pixels swapped by the Bitmap constructor.
    		out.writeInt(pixels.length * 4);
    		for (int i = 0, len = pixels.length; i < len; i++) {
    			int c = pixels[i];
    			out.write(c);
    			out.write(c >> 8); 
    			out.write(c >> 16);
    			out.write(c >> 24);
    		}
    	} else {
    		throw new IllegalArgumentException();
    	}
    }
}
