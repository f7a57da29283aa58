package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image decoded into an Android Bitmap.
 */
public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Decodes PNG or JPEG data; data that is no image throws IllegalArgumentException. */
	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength);
		if (bmp == null) {
			throw new IllegalArgumentException("image data can't be decoded");
		}
		return new Image(bmp);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** Copies ARGB pixels of the region (x, y, width, height) into rgbData. */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
