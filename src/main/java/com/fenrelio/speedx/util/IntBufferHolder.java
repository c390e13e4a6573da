package com.fenrelio.speedx.util;

import com.fenrelio.glu.GLUtil;

import java.nio.IntBuffer;

/**
 * An int array filled on the CPU and the direct, native-order buffer that GL reads it from.
 */
public final class IntBufferHolder {
    public final int[] array;
    public final IntBuffer buffer;

    public IntBufferHolder(int capacity) {
        array = new int[capacity];
        buffer = GLUtil.allocateIntBuffer(capacity);
    }

    /**
     * Copies the first count ints of the array into the buffer and rewinds it.
     */
    public final void upload(int count) {
        buffer.position(0);
        buffer.put(array, 0, count);
        buffer.position(0);
    }
}
