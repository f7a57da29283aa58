package com.tordetix.android.opengl;

/**
 * Numbered rectangular areas of one texture. GLPaint draws an area by its index and asks for the
 * area's texture coordinates, laid out for the six vertices of its quad.
 *
 * Texture space: u runs left to right over the texture's width and v top to bottom over its
 * height, since the first row uploaded is the image's top row.
 */
public class GLTextureWrapper {

	public final GLTexture texture;

	/** Number of areas defined. */
	protected int count;
	/** Width and height of each area in texels, 2 entries per area. */
	protected int[] areas;
	/**
	 * Float.floatToRawIntBits of each area's left u, right u, top v and bottom v, 4 entries per
	 * area, worked out once in defineArea.
	 */
	protected int[] uvBits;

	// Corners, as bits: 1 is the right side, 2 the bottom side.
	private static final int TL = 0;
	private static final int TR = 1;
	private static final int BL = 2;
	private static final int BR = 3;

	/**
	 * For each MIDP Sprite transform, the source corner shown at the destination's top-left,
	 * top-right, bottom-left and bottom-right corner. Rotations are clockwise; the mirror is a
	 * horizontal flip applied before the rotation.
	 */
	private static final int[][] SOURCE_CORNER = {
		{ TL, TR, BL, BR }, // 0 TRANS_NONE
		{ BL, BR, TL, TR }, // 1 TRANS_MIRROR_ROT180 (a vertical flip)
		{ TR, TL, BR, BL }, // 2 TRANS_MIRROR
		{ BR, BL, TR, TL }, // 3 TRANS_ROT180
		{ TL, BL, TR, BR }, // 4 TRANS_MIRROR_ROT270 (a transpose)
		{ BL, TL, BR, TR }, // 5 TRANS_ROT90
		{ TR, BR, TL, BL }, // 6 TRANS_ROT270
		{ BR, TR, BL, TL }, // 7 TRANS_MIRROR_ROT90
	};

	/**
	 * The screen corner of each of the six vertices GLPaint emits. Plain is addRectVertex for
	 * trans below 4 and also the corner order of the 4-corner addDraw and of addDrawRotate:
	 * triangles (BL, BR, TL) and (BR, TL, TR). Turned is addRectVertex for trans 4 and above,
	 * where the quad is the area's height wide and its width tall: (TL, BL, TR) and (BL, TR, BR).
	 */
	private static final int[] PLAIN_VERTICES = { BL, BR, TL, BR, TL, TR };
	private static final int[] TURNED_VERTICES = { TL, BL, TR, BL, TR, BR };

	/**
	 * @param texture the texture the areas lie in
	 * @param capacity the number of areas expected; more may be defined
	 */
	public GLTextureWrapper(GLTexture texture, int capacity) {
		this.texture = texture;
		if (capacity < 1)
			capacity = 1;
		areas = new int[capacity * 2];
		uvBits = new int[capacity * 4];
		count = 0;
	}

	/**
	 * Adds an area of the texture, in texels from its top-left corner.
	 * 
	 * @return the area's index, counting from 0 in the order defined
	 */
	public int defineArea(int x, int y, int width, int height) {
		if (count * 2 == areas.length) {
			int[] newAreas = new int[areas.length * 2];
			System.arraycopy(areas, 0, newAreas, 0, areas.length);
			areas = newAreas;
			int[] newBits = new int[uvBits.length * 2];
			System.arraycopy(uvBits, 0, newBits, 0, uvBits.length);
			uvBits = newBits;
		}
		float tw = texture.getWidth();
		float th = texture.getHeight();
		areas[count * 2] = width;
		areas[count * 2 + 1] = height;
		int i = count * 4;
		uvBits[i] = Float.floatToRawIntBits(x / tw);
		uvBits[i + 1] = Float.floatToRawIntBits((x + width) / tw);
		uvBits[i + 2] = Float.floatToRawIntBits(y / th);
		uvBits[i + 3] = Float.floatToRawIntBits((y + height) / th);
		return count++;
	}

	/**
	 * Forgets every area; the next defineArea returns 0 again.
	 */
	public void clear() {
		count = 0;
	}

	public int getAreaWidth(int index) {
		return areas[index * 2];
	}

	public int getAreaHeight(int index) {
		return areas[index * 2 + 1];
	}

	/**
	 * Writes the texture coordinates of an area for the six vertices of GLPaint's quad: u and v of
	 * each vertex, as Float.floatToRawIntBits, 12 ints from offset. trans is the MIDP Sprite
	 * transform (0 to 7); from 4 up the vertices are in GLPaint's turned layout.
	 */
	public void getAreaParam(int index, int trans, int[] coords, int offset) {
		int[] source = SOURCE_CORNER[trans];
		int[] vertices = trans < 4 ? PLAIN_VERTICES : TURNED_VERTICES;
		int base = index * 4;
		for (int i = 0; i < 6; i++) {
			int corner = source[vertices[i]];
			coords[offset++] = uvBits[base + (corner & 1)];
			coords[offset++] = uvBits[base + 2 + (corner >> 1)];
		}
	}
}
