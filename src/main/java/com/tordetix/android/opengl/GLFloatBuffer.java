/*
 * Views one direct native-order block of capacity*4 bytes as both ints and floats, so int bit
 * patterns written by put read back as floats through getBuffer. capIndex is the pool size class,
 * or -1 for an unpooled buffer.
 */
package com.tordetix.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLFloatBuffer {
	protected int capacity;
	protected int capIndex;
	protected ByteBuffer byteBuffer;
	protected IntBuffer intBuffer;
	protected FloatBuffer floatBuffer;
	protected boolean recyclable;
	
	
	public GLFloatBuffer(int capacity, int capIndex) {
		this.capacity = capacity;
		this.capIndex = capIndex;
		byteBuffer = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder());
		intBuffer = byteBuffer.asIntBuffer();
		floatBuffer = byteBuffer.asFloatBuffer();
		recyclable = true;
	}
	
	public int getCapacity() {
		return capacity;
	}
	
	public void reset() {
        intBuffer.position(0);
        floatBuffer.position(0);
	}
	
	/**
	 * Moves the float view forward by the same count so both views keep the same write position.
	 */
	public void put(int[] src, int offset, int count) {
		intBuffer.put(src, offset, count);
		floatBuffer.position(floatBuffer.position() + count);
	}
	
	public FloatBuffer getBuffer() {
		return floatBuffer;
	}
	
	public boolean isRecyclable() {
		return recyclable;
	}
	
	public void setRecyclable(boolean r) {
		recyclable = r;
	}
}
