package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTexture;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSet
{
	public Image [] img;
	protected long [] tileRects;
	protected int tileNum;
	private GLTextureWrapper texture;
	public PipImage pipImg;
	// A PNG or JPEG set's own bytes, kept for the texture cache
	private byte[] imageBytes;

	/** 
	 * Create ImageSet with @param data
	 * @param data PNG or JPEG image data, otherwise PipImage data
	 * @throws IOException
	 */
	public ImageSet( byte [] data ) throws IOException
	{
		// Matches the PNG signature (89 'P' 'N' 'G') or the JPEG start marker (FF D8 FF). Data
		// shorter than the signature it begins to match throws ArrayIndexOutOfBoundsException.
		boolean simpleImage = (data[0]&255) == 0x89 && (data[1]&255) == 0x50 && (data[2]&255) == 0x4E && (data[3]&255) == 0x47
						   || (data[0]&255) == 0xff && (data[1]&255) == 0xd8 && (data[2]&255) == 0xff;
		
		if ( simpleImage )
		{
			Image i = Image.createImage( data, 0, data.length );
			imageBytes = data;
			initSimpleFrameSet(i, i.getWidth(), i.getHeight(), 1, 1);
		}
		else
		{
			pipImg = new PipImage(new ByteArrayInputStream(data));
		}
	}
	
	/**
	 * len is tiles per row and count is rows, all cut from one image.
	 */
	public void initSimpleFrameSet(Image img, int unitWidth, int unitHeight, int count, int len)
	{
		this.img = new Image[1];
		this.img[0] = img;
		tileNum = count*len;
		tileRects = new long[tileNum];
		
		long tw = unitWidth;
		long th = unitHeight;
			
		for (int i = 0; i < tileNum; ++i)
		{
			long sx = (i % (len) * tw);
			long sy = (i / (len) * th);
			// Packs sx, sy, width and height into 16 bits each, from the top down. With len=4 and
			// 32x16 tiles, tile 5 is sx=32, sy=16. bindTexture treats the top two bits of sx as an
			// image index, so sx must stay below 16384.
			tileRects[i] = (sx << 48) | (sy << 32) | (tw << 16) | th;
		}
	}
	
	/**
	 * Draw a frame from frame set
	 * @param g Graphics
	 * @param fid Frame id
	 * @param x position x
	 * @param y position y
	 */
	public void drawFrame(Graphics g, int fid, int x, int y)
	{
		drawFrame(g, fid, x, y, 0,Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draw a frame from frame set
	 * @param g Graphics
	 * @param fid Frame id
	 * @param x position x
	 * @param y position y
	 * @param trans Use for flip image
	 */
	public void drawFrame(Graphics g, int fid, int x, int y, int trans)
	{
		drawFrame(g, fid, x, y, trans, Graphics.TOP | Graphics.LEFT);
	}

	public void drawFrame(Graphics g, int fid, int x, int y, int trans, boolean nodirect)
	{
		if (nodirect)
		{
			drawFrame(g, fid, x, y, trans, Graphics.TOP | Graphics.RIGHT);
		}
		else
		{
			drawFrame(g, fid, x, y, trans, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * Draw a frame from frame set
	 * @param g Graphics
	 * @param fid Frame id
	 * @param x position x
	 * @param y position y
	 * @param trans Use for flip image
	 * @param anchor See Graphics anchor constants
	 */
	public void drawFrame(Graphics g, int fid, int x, int y, int trans, int anchor)
	{
		drawFrame(g, fid, x, y, -1, -1, trans, anchor);
	}

	/**@hide*/
	public void drawFrame(Graphics g, int fid, int x, int y, int width, int height, int trans, int anchor)
	{
		// PipImage does its own anchoring. A failure is printed and the frame is skipped.
		if (pipImg != null)
		{
			try {
			pipImg.draw(g, fid, x, y, width, height, trans, anchor);
			} catch(Exception ex){ex.printStackTrace();}return;
		}
		
		// For simple images, bindTexture must have run first; until then texture is null.
		long tmpRect = tileRects[fid];
		// The short casts sign-extend, so sizes above 32767 come out negative here, while
		// getFrameWidth/getFrameHeight mask them as unsigned.
		int w = (short)((tmpRect >> 16));
		if (width != -1)
			w = width;
		
		int h = (short)((tmpRect));
		if (height != -1)
			h = height;
		
		if (trans < 4)
		{
			if ((anchor & Graphics.HCENTER) > 0)
				x -= (w/2);
			else if ((anchor & Graphics.RIGHT) > 0)
				x -= w;
			
			if ((anchor & Graphics.VCENTER) > 0)
				y -= (h/2);
			else if ((anchor & Graphics.BOTTOM) > 0)
				y -= h;
		}
		else
		{
			if ((anchor & Graphics.HCENTER) > 0)
				x -= (h/2);
			else if ((anchor & Graphics.RIGHT) > 0)
				x -= h;
			
			if ((anchor & Graphics.VCENTER) > 0)
				y -= (w/2);
			else if ((anchor & Graphics.BOTTOM) > 0)
				y -= w;
		}
		
		((GLGraphics)g).drawTexture(texture, fid, trans, x, y, w, h);
	}
	
	/** @hide **/
	public int getFrameCount()
	{
		if (pipImg != null)
			return pipImg.getFrameCount();
		return tileNum;
	}

	public int getBlockCount()
	{
		if (pipImg != null)
			return pipImg.getBlockCount();
		return 0;
	}
	
	/** @hide **/
	public int getFrameWidth(int n)
	{
		if (n < 0) return 0;
		if (pipImg != null)
			return pipImg.getWidth(n);
		return (int)((tileRects[n]>>16)&0xffffL) ;
	}

	/** @hide **/
	public int getFrameHeight(int n)
	{
		if (n < 0) return 0;
		if (pipImg != null)
			return pipImg.getHeight(n);
		return (int)(tileRects[n]&0xffffL) ;
	}
	
	/** @hide **/
	public void bindTexture(String dir, String name)
	{
		if(pipImg != null)
		{
			pipImg.bindTexture(dir, name);
			return ;
		}
		
		// Binds only once. Later calls return here before touching img, which is cleared below.
		if(texture != null)
		 return;
		int[][] imgPos = new int[img.length][];
		
		GLBitmap[] glimg = new GLBitmap[img.length];
		for (int idx = 0; idx < img.length; ++idx)
			glimg[idx] = new GLBitmap(img[idx].getBitmap(), imageBytes, true);
		GLTexture glTexture = GLTextureManager.registerDynamicImage(dir, name, glimg, imgPos);
		texture = new GLTextureWrapper(glTexture, tileRects.length);
		
		for (int idx = 0; idx < tileRects.length; ++idx)
		{
			long data = tileRects[idx];
			// The top two bits of the sx field choose the source image, and the low 14 bits are x
			// within it. This relies on registerDynamicImage filling every imgPos row with that
			// image's x and y.
			int imageId = (int)(data >> 48)>>14;
			imageId &= 3;
			int tx = (int) ((data >> 48) & 0x3FFF) + imgPos[imageId][0];
			int ty = (short) (data >> 32) + imgPos[imageId][1];		
			int w = (short) (data >> 16);
			int h = (short) data;
			texture.defineArea(tx, ty, w, h);
		}
		
		this.img = null;
	}
	
	public GLTextureWrapper getTexture()
	{
		if (pipImg != null)
			return pipImg.getTexture();
		return texture;
	}
}
