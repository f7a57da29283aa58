/*
 * Pools direct float and short buffers by size class, each class twice the previous one, from 12
 * to 12288 elements. An allocation takes the last buffer released into the smallest class that
 * fits, or else makes a new one of the full class size. Larger requests get an exact-size buffer
 * tagged -1, which release never pools.
 */
package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

public class GLBufferManager {
	protected static List<GLFloatBuffer>[] floatBufferCache;
	protected static List<GLShortBuffer>[] shortBufferCache;
	protected static int[] sizes = { 12, 24, 48, 96, 192, 384, 768, 1536, 3072, 6144, 12288 };
	static {
		floatBufferCache = new List[sizes.length];
		shortBufferCache = new List[sizes.length];
		for (int i = 0; i < sizes.length; i++) {
			floatBufferCache[i] = new ArrayList<GLFloatBuffer>();
			shortBufferCache[i] = new ArrayList<GLShortBuffer>();
		}
	}
	
	/**
	 * Two comparisons narrow the search to a few classes. A request of 100 searches indices 3 to 5
	 * and returns 4, since 192 is the first size not below 100. Zero or negative returns 0, and
	 * anything above 12288 returns -1.
	 */
	protected static int getCapIndex(int needCap) {
		int s, e;
		if (needCap <= 384) {
			if (needCap <= 48) {
				s = 0;
				e = 3;
			} else {
				s = 3;
				e = 6;
			}
		} else {
			if (needCap <= 3072) {
				s = 6;
				e = 9;
			} else {
				s = 9;
				e = 11;
			}
		}
		for (int i = s; i < e; i++) {
			if (sizes[i] >= needCap) return i;
		}
		return -1;
	}
	
	public static GLFloatBuffer allocFloatBuffer(int needCap) {
		int capIndex = getCapIndex(needCap);
		if (capIndex == -1) return new GLFloatBuffer(needCap, -1);
		List<GLFloatBuffer> buffers = floatBufferCache[capIndex];
		if (buffers.size() > 0) {
			return buffers.remove(buffers.size() - 1);
		} else {
			return new GLFloatBuffer(sizes[capIndex], capIndex);
		}
	}
	
	public static GLShortBuffer allocShortBuffer(int needCap) {
		int capIndex = getCapIndex(needCap);
		if (capIndex == -1) return new GLShortBuffer(needCap, -1);
		List<GLShortBuffer> buffers = shortBufferCache[capIndex];
		if (buffers.size() > 0) {
			return buffers.remove(buffers.size() - 1);
		} else {
			return new GLShortBuffer(sizes[capIndex], capIndex);
		}
	}
	
	/**
	 * Rewinds the buffer before pooling it; buffers marked not recyclable stay with the caller.
	 */
	public static void release(GLFloatBuffer b) {
		if (!b.isRecyclable()) return;
		if (b.capIndex == -1) return;
		b.reset();
		floatBufferCache[b.capIndex].add(b);
	}
	
	public static void release(GLShortBuffer b) {
		if (!b.isRecyclable()) return;
		if (b.capIndex == -1) return;
		b.reset();
		shortBufferCache[b.capIndex].add(b);
	}
}
