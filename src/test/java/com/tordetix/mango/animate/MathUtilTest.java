/*
 * Pins the integer results of MathUtil's trigonometry, roots, gcd, rounding, big-endian reads and
 * box helpers on plain Java values. Sine and cosine come out scaled so that one half is 5000, and
 * angles are in whole degrees.
 */
package com.tordetix.mango.animate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUtilTest {

	@Test
	public void sinAndCosCoverEveryQuadrantAndNegativeAngles() {
		// The four quadrants give ±5000 by sign, and -30° comes out like 330°.
		assertEquals(5000, MathUtil.sin(30));
		assertEquals(5000, MathUtil.sin(150));
		assertEquals(-5000, MathUtil.sin(210));
		assertEquals(-5000, MathUtil.sin(330));
		assertEquals(-5000, MathUtil.sin(-30));
		assertEquals(5000, MathUtil.cos(60));
	}

	@Test
	public void atanSnapsToTenDegreeSteps() {
		// The steps switch between 8 and 9 and again between 99 and 100. The top input gives 89
		// rather than a multiple of ten.
		assertEquals(0, MathUtil.atan(8));
		assertEquals(10, MathUtil.atan(9));
		assertEquals(40, MathUtil.atan(99));
		assertEquals(50, MathUtil.atan(100));
		assertEquals(89, MathUtil.atan(5000));
		// Negative inputs give negative angles.
		assertEquals(-30, MathUtil.atan(-50));
	}

	@Test
	public void sqrtDistanceGcdAndRound() {
		// The root is rounded down: 10 gives 3.
		assertEquals(3, MathUtil.sqrt(10));
		assertEquals(5, MathUtil.distance(0, 0, 3, 4));
		// The order of the arguments doesn't matter, and a zero argument gives the other one.
		assertEquals(6, MathUtil.gcd(12, 18));
		assertEquals(6, MathUtil.gcd(18, 12));
		assertEquals(7, MathUtil.gcd(0, 7));
		// Halves round up toward positive: 7 / 2 = 3.5 gives 4, and -3.5 gives -3.
		assertEquals(4, MathUtil.round(7, 2));
		assertEquals(-3, MathUtil.round(-7, 2));
	}

	@Test
	public void bytesAreReadBigEndian() {
		byte[] buf = { 1, 2, (byte) 0xFF, (byte) 0xFE, 0 };
		assertEquals(0x0102, MathUtil.getShort(buf, 0));
		// 0xFF, 0xFE read as a signed short, which is -2.
		assertEquals((short) 0xFFFE, MathUtil.getShort(buf, 2));
		assertEquals(0x0102FFFE, MathUtil.getInt(buf, 0));
	}

	@Test
	public void mergeBoxHandlesEmptyBoxesAndGrowsToCoverBoth() {
		// Boxes are x, y, width, height. The union of these two runs to 15 on both axes, so the
		// result is 0, 0, 15, 15.
		int[] a = { 10, 10, 5, 5 };
		MathUtil.mergeBox(a, new int[] { 0, 0, 4, 4 });
		assertArrayEquals(new int[] { 0, 0, 15, 15 }, a);
		// A box of zero width is ignored wherever it lies.
		MathUtil.mergeBox(a, new int[] { 50, 50, 0, 9 });
		assertArrayEquals(new int[] { 0, 0, 15, 15 }, a);
		// An all-zero box takes the other box as it is.
		int[] empty = { 0, 0, 0, 0 };
		MathUtil.mergeBox(empty, new int[] { 3, 4, 5, 6 });
		assertArrayEquals(new int[] { 3, 4, 5, 6 }, empty);
	}

	@Test
	public void rectChecksTreatEdgesAsInclusiveForContainAndExclusiveForIntersect() {
		assertTrue(MathUtil.rectContain(0, 0, 10, 10, 0, 0, 10, 10));
		assertFalse(MathUtil.rectContain(0, 0, 10, 10, 1, 1, 10, 10));
		assertTrue(MathUtil.rectIntersect(0, 0, 10, 10, 9, 9, 5, 5));
		// Boxes that only share the edge x = 10 do not intersect.
		assertFalse(MathUtil.rectIntersect(new int[] { 0, 0, 10, 10 }, new int[] { 10, 0, 5, 5 }));
		// A point on the far corner counts as inside.
		assertTrue(MathUtil.rectIn(10, 10, new int[] { 0, 0, 10, 10 }));
		assertFalse(MathUtil.rectIn(0, 0, 10, 10, 11, 5));
	}
}
