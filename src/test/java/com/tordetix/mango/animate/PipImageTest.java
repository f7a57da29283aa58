/*
 * Builds each kind of file PipImage reads, byte by byte, then loads, binds and draws them,
 * checking the uploaded pixels and drawn vertices that GLRecorder records. The kinds are palette
 * and true-colour PIP files, merged PNG sets, and JPEGs with a separate alpha plane. Every builder
 * writes into the shared out stream and ends with done(), which returns the bytes and empties the
 * buffer, so one builder must finish before the next begins. Other tests cover reads of at most
 * four bytes, corrupt files giving exact messages, ImageSets from PNG, JPEG and PIP bytes, and the
 * reload of a bound set from its cache.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLRecorder;
import com.tordetix.android.opengl.GLTextureManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** PIP images and image sets made from files the loader reads, bound and drawn in frames. */
@RunWith(GameTestRunner.class)
public class PipImageTest {
	/**
	 * Made again before each test and emptied by every done().
	 */
	private ByteArrayOutputStream bytes;
	private DataOutputStream out;

	@Before
	public void startGame() {
		GameRun.start();
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
	}

	/**
	 * DeflaterOutputStream writes a zlib stream, header included. Closing it in the try block ends
	 * the stream before its bytes are taken.
	 */
	private static byte[] zip(byte[] raw) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(o)) {
			z.write(raw);
		}
		return o.toByteArray();
	}

	/** An indexed or true colour file: palettes (length, 4 skipped bytes, ARGB), w x h frames. */
	private byte[] pip(String head, int[][] palettes, int w, int h, byte[]... frames) throws IOException {
		out.writeBytes(head);
		// The palette count is one byte. Each palette is an int length, an int the reader skips,
		// then one ARGB int for each colour.
		out.writeByte(palettes.length);
		for (int[] p : palettes) {
			out.writeInt(p.length);
			out.writeInt(0);
			for (int c : p) {
				out.writeInt(c);
			}
		}
		out.writeByte(frames.length);
		for (byte[] f : frames) {
			byte[] z = zip(f);
			// The length covers the 6 bytes written next plus the compressed data, but not the
			// width, height, flag and extra int.
			out.writeInt(z.length + 6);
			out.write(new byte[6]); // 4 skipped bytes, two flag bytes
			out.writeShort(w);
			out.writeShort(h);
			out.writeByte(1); // an extra int follows
			out.writeInt(0);
			out.write(z);
		}
		return done();
	}

	/**
	 * Resetting here is what lets the next builder start on an empty buffer.
	 */
	private byte[] done() {
		byte[] b = bytes.toByteArray();
		bytes.reset();
		return b;
	}

	/**
	 * A solid bitmap compressed at quality 100, so the PNG keeps its colour exactly.
	 */
	private static byte[] encode(int argb, int w, int h, Bitmap.CompressFormat format) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(argb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(format, 100, o);
		return o.toByteArray();
	}

	/** Merged: block (1, 0) of the first 2x2 PNG and (0, 1) of the second, 1x1 each. */
	private byte[] merged(byte[] png0, byte[] png1, int len) throws IOException {
		out.write(new byte[] { 2, 0, 1, 0, 0, 1, 1, 1 << 6, 0, 0, 1, 1, 1 });
		// The info block is taken out by done() and zipped, which leaves the buffer empty for the
		// header.
		byte[] info = zip(done());
		out.writeBytes("PIM");
		out.writeShort(info.length);
		out.write(info);
		// the chunks between IHDR (which ends at 33) and IDAT are shared
		int pub = new String(png0, "ISO-8859-1").indexOf("IDAT") - 4 - 33;
		out.writeByte(2);
		out.writeShort(pub);
		out.write(png0, 33, pub);
		for (byte[] png : new byte[][] { png0, png1 }) {
			// A positive len replaces the true length; corruptFilesFail uses 32 for this.
			out.writeShort(len > 0 ? len : png.length - pub);
			// Each image keeps its own signature, IHDR and the chunks after the shared block, so
			// the reader must put the shared bytes back between them.
			out.write(png, 0, 33);
			out.write(png, 33 + pub, png.length - 33 - pub);
		}
		return done();
	}

	/** JPEG with alpha of the given depth: one template 4x1 at (0, 0), alpha rows dw bytes wide. */
	private byte[] ptj(int depth, int dw, byte[] alpha, byte[] jpeg) throws IOException {
		// The alpha depth goes in the third byte of this fixed header.
		out.writeBytes("PTJ");
		out.write(new byte[] { 0, 0, (byte) depth, 0, 0, 1, 0, 0, 0, 0, 0, 4, 0, 1, 0, 0, 0, 0 });
		byte[] z = zip(alpha);
		// The compressed alpha size comes next, then the row width in bytes and one row.
		out.writeInt(z.length);
		out.writeShort(dw);
		out.writeShort(1);
		out.write(z);
		out.writeInt(jpeg.length);
		out.write(jpeg);
		return done();
	}

	private static PipImage load(byte[] data) throws IOException {
		return new PipImage(new ByteArrayInputStream(data));
	}

	@Test
	public void pipFramesBindAndDrawWithAnchors() throws IOException {
		// One block of six index bytes and two palettes give two 3 by 2 frames.
		final PipImage p = load(pip("PIP", new int[][] { { 0xFF112233, 0xFF445566 }, { 0x80778899, 0xFFAABBCC } }, 3, 2,
				new byte[] { 0, 1, 1, 0, 0, 1 }));
		// One block of pixels read under each palette makes one frame.
		assertEquals(2, p.getFrameCount());
		p.bindTexture("pip", "p");
		GLRecorder r = GLRecorder.paint(g -> {
			// Frame 1 is centred on (100, 100). Frame 0 is drawn with trans 5, which swaps its
			// width and height.
			p.draw(g, 1, 100, 100, -1, -1, 0, Graphics.HCENTER | Graphics.VCENTER);
			p.draw(g, 0, 10, 10, 5);
		});
		// each frame goes up with a 1 pixel border, its colours as A, B, G, R
		IntBuffer second = (IntBuffer) r.uploads.get(1);
		// With its border, frame 1 is (3 + 2) by (2 + 2) = 20 pixels.
		assertEquals(5 * 4, second.capacity());
		// Indices 6 to 8 are frame 1's first row inside its border. Indices 0, 1, 1 under palette
		// 1 give 0x80778899 and 0xFFAABBCC twice, stored A, B, G, R.
		assertArrayEquals(new int[] { 0x80998877, 0xFFCCBBAA, 0xFFCCBBAA }, new int[] { second.get(6), second.get(7), second.get(8) });
		// frame 1 lies at (1, 5) inside its bordered place, 3x2, centred on (100, 100)
		short[] v = r.draws.get(0).v;
		float[] t = r.draws.get(0).t;
		// y goes in negated. The 3 by 2 frame centred on (100, 100) spans x 99 to 102 and y 99 to
		// 101.
		assertArrayEquals(new short[] { 99, -101, 102, -101, 99, -99 }, Arrays.copyOf(v, 6));
		// Texture coordinates are texels over 1024: x 1 to 4 and rows 5 to 7, below frame 0's
		// bordered rows 0 to 3. The first vertex takes row 7.
		assertArrayEquals(new float[] { 1 / 1024f, 7 / 1024f, 4 / 1024f, 7 / 1024f, 1 / 1024f, 5 / 1024f }, Arrays.copyOf(t, 6), 0);
		// frame 0 turned (trans 5): 2 wide and 3 tall from (10, 10)
		assertArrayEquals(new short[] { 10, -10, 10, -13, 12, -10 }, Arrays.copyOfRange(v, 12, 18));
	}

	@Test
	public void eachHeaderKindDecodes() throws IOException {
		int[] wide = new int[300];
		// With 300 colours, the frame's two bytes 1, 43 give index 1 * 256 + 43 = 299.
		wide[299] = 0x80445566;
		byte[] jpeg = encode(-1, 4, 1, Bitmap.CompressFormat.JPEG);
		// PIE takes one index byte, PJP two, and PTP four bytes of A, R, G, B with no palette.
		PipImage[] kinds = { load(pip("PIE", new int[][] { { 0, 0xFF112233 } }, 1, 1, new byte[] { 1 })),
				load(pip("PJP", new int[][] { wide }, 1, 1, new byte[] { 1, 43 })),
				load(pip("PTP", new int[0][], 1, 1, new byte[] { 0x40, 0x77, (byte) 0x88, (byte) 0x99 })),
				load(merged(encode(0xFF336699, 2, 2, Bitmap.CompressFormat.PNG), encode(0xFFAABBCC, 2, 2, Bitmap.CompressFormat.PNG), 0)),
				load(ptj(8, 4, new byte[] { 0x10, 0x20, 0x30, 0x40 }, jpeg)), load(ptj(4, 2, new byte[] { (byte) 0xA5, 0x0F }, jpeg)),
				load(ptj(2, 1, new byte[] { (byte) 0x9C }, jpeg)), load(ptj(1, 1, new byte[] { (byte) 0xA0 }, jpeg)) };
		// The merged file's two PNGs give two frames.
		assertEquals(2, kinds[3].getFrameCount());
		for (int i = 0; i < kinds.length; i++) {
			kinds[i].bindTexture("kinds", "k" + i);
		}
		GLRecorder r = GLRecorder.paint(g -> {
		});
		// A 1 by 1 frame is 3 by 3 with its border, so index 4 is its pixel. Uploads 0 to 4 are
		// PIE, PJP, PTP and the two merged frames, stored A, B, G, R.
		int[] colours = { 0xFF332211, 0x80665544, 0x40998877, 0xFF996633, 0xFFCCBBAA };
		for (int i = 0; i < colours.length; i++) {
			assertEquals(colours[i], ((IntBuffer) r.uploads.get(i)).get(4));
		}
		// The PTJ frames are 6 by 3 with their border, so indices 7 to 10 are their four pixels.
		// At 4 bits A5 0F becomes aa 55 00 ff, each nibble times 17. At 2 bits 9C is 2, 1, 3, 0,
		// each times 85. At 1 bit A0 is 1, 0, 1, 0.
		String[] alphas = { "10203040", "aa5500ff", "aa55ff00", "ff00ff00" };
		for (int i = 0; i < alphas.length; i++) {
			IntBuffer b = (IntBuffer) r.uploads.get(5 + i);
			String a = "";
			for (int x = 7; x < 11; x++) {
				a += String.format("%02x", b.get(x) >>> 24);
			}
			assertEquals(alphas[i], a);
		}
	}

	@Test
	public void aMergedFileReadFourBytesAtATimeDecodes() throws IOException {
		byte[] file = merged(encode(0xFF336699, 2, 2, Bitmap.CompressFormat.PNG), encode(0xFFAABBCC, 2, 2, Bitmap.CompressFormat.PNG), 0);
		PipImage p = new PipImage(new ByteArrayInputStream(file) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Every read returns at most 4 bytes, so the loader must keep reading until each
				// part is whole.
				return super.read(b, off, Math.min(len, 4));
			}
		});
		int[] px = new int[1];
		// The second merged frame must still come out whole under these short reads.
		p.getMergeImage()[1].getRGB(px, 0, 1, 1, 1, 1, 1);
		assertEquals(0xFFAABBCC, px[0]);
	}

	@Test
	public void corruptFilesFail() throws IOException {
		byte[] jpeg = encode(-1, 4, 1, Bitmap.CompressFormat.JPEG);
		byte[] badZip = pip("PIP", new int[][] { { 0 } }, 1, 1, new byte[] { 0 });
		// Byte 36 is the first byte of the zlib data. It follows 3 head bytes, 13 palette bytes,
		// the count, the 4-byte length, 6 bytes, width, height, flag and extra int.
		badZip[36] = 0; // the zlib header
		out.writeBytes("PIP");
		out.writeByte(1);
		// The file stops at a palette length of -1.
		out.writeInt(-1);
		byte[] negativePalette = done();
		byte[] png = encode(-1, 2, 2, Bitmap.CompressFormat.PNG);
		// In order: too few pixels for 2 by 2; index 1 in a one-colour palette; a negative palette
		// length; a merged length forced to 32; 3 alpha bytes for 4 pixels; a 3-byte row; a depth
		// of 3; a broken zlib header.
		byte[][] files = { pip("PIP", new int[][] { { 0 } }, 2, 2, new byte[] { 0 }), pip("PIP", new int[][] { { 0 } }, 1, 1, new byte[] { 1 }),
				negativePalette, merged(png, png, 32), ptj(8, 4, new byte[3], jpeg), ptj(8, 3, new byte[3], jpeg), ptj(3, 4, new byte[4], jpeg), badZip };
		String[] errors = { "file corrupt", "file corrupt", "file corrupt", "file corrupt", "file corrupt", "file corrupt",
				"invalid alpha bits: 3", "file corrupt: incorrect header check" };
		for (int i = 0; i < files.length; i++) {
			try {
				load(files[i]);
				fail("file " + i);
			} catch (IOException | IllegalArgumentException e) {
				assertEquals("file " + i, errors[i], e.getMessage());
			}
		}
	}

	@Test
	public void imageSetsFromPngJpegAndPipDrawTheirFrames() throws IOException {
		final ImageSet png = new ImageSet(encode(0xFF00FF00, 3, 2, Bitmap.CompressFormat.PNG));
		final ImageSet jpg = new ImageSet(encode(-1, 5, 4, Bitmap.CompressFormat.JPEG));
		// Four zero bytes make one 2 by 2 frame from the single palette.
		final ImageSet pip = new ImageSet(pip("PIP", new int[][] { { 0xFF112233 } }, 2, 2, new byte[4]));
		assertArrayEquals(new int[] { 3, 2, 5, 4, 1 }, new int[] { png.getFrameWidth(0), png.getFrameHeight(0),
				jpg.getFrameWidth(0), jpg.getFrameHeight(0), pip.getFrameCount() });
		png.bindTexture("set", "png");
		jpg.bindTexture("set", "jpg");
		pip.bindTexture("set", "pip");
		// Binding leaves the frame size as it was.
		assertEquals(2, pip.getFrameHeight(0));
		short[] v = GLRecorder.paint(g -> {
			png.drawFrame(g, 0, 50, 50, 5, Graphics.RIGHT | Graphics.BOTTOM);
			// The flag true gives the TOP | RIGHT anchor noted here.
			jpg.drawFrame(g, 0, 10, 10, 0, true); // TOP | RIGHT
			pip.drawFrame(g, 0, 7, 7);
		}).draws.get(0).v;
		// png turned: 2 wide, 3 tall, its bottom-right at (50, 50); its top-left vertex first
		assertArrayEquals(new short[] { 48, -47, 48, -50, 50, -47 }, Arrays.copyOf(v, 6));
		// The 5 by 4 JPEG frame's right edge is at x 10 and its top at 10, so it spans x 5 to 10
		// and y 10 to 14. Each frame takes 12 shorts.
		assertArrayEquals(new short[] { 5, -14, 10, -14, 5, -10 }, Arrays.copyOfRange(v, 12, 18));
		// No anchor given: the 2 by 2 PIP frame starts at (7, 7).
		assertArrayEquals(new short[] { 7, -9, 9, -9, 7, -7 }, Arrays.copyOfRange(v, 24, 30));
	}

	@Test
	public void aPngSetsCacheFileGivesItsImageBackForANewContext() throws IOException {
		// The texture is bound under the name "again", the name the cache is read by below.
		new ImageSet(encode(0xFF00FF00, 3, 2, Bitmap.CompressFormat.PNG)).bindTexture("set", "again");
		// what a context change reloads the set's texture from
		GLBitmap[] b = ReflectionHelpers.callStaticMethod(GLTextureManager.class, "loadTextureFromCache",
				ClassParameter.from(String.class, "again"));
		// The cache must give back the PNG's own 3 by 2 size.
		assertArrayEquals(new int[] { 3, 2 }, new int[] { b[0].getWidth(), b[0].getHeight() });
	}
}
