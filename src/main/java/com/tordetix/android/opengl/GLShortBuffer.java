/*
 * Wraps a direct, native-ordered byte buffer sized for a fixed number of 16-bit values and exposes
 * it as a ShortBuffer that callers fill with put and rewind with reset; a recyclable flag, true at
 * construction, is kept for callers to read and set.
 */
package com.tordetix.android.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class GLShortBuffer {
    protected ByteBuffer byteBuffer;
    protected ShortBuffer shortBuffer;

    protected int capacity;
    protected int capIndex;

    protected boolean recyclable;

    public GLShortBuffer(int capacity, int capIndex) {
        this.capacity = capacity;
        this.capIndex = capIndex;

        // Each short takes two bytes, so a capacity of 100 allocates 200 bytes.
        byteBuffer = ByteBuffer.allocateDirect(2 * capacity);
        byteBuffer.order(ByteOrder.nativeOrder());
        shortBuffer = byteBuffer.asShortBuffer();

        recyclable = true;
    }

    public int getCapacity(){
        return capacity;
    }

    public void reset(){
        // Only the position is rewound; the limit is left unchanged.
        shortBuffer.position(0);
    }

    public void put(short[] values, int startOffset, int size){
        shortBuffer.put(values, startOffset, size);
    }

    public ShortBuffer getBuffer(){
        return shortBuffer;
    }

    public boolean isRecyclable() {
        return recyclable;
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }
}
