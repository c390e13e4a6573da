/*
 * Mutable holder for one batch of render data; the int buffer and both vectors are allocated once
 * in the constructor and reused afterwards.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.nio.IntBuffer;

public class RenderBatch {
    
    GLVector position;
    
    GLVector normal;
    
    Color mode;
    
    int vertexCount;
    
    int indexCount;
    
    IntBuffer buffer;
    
    long timestamp;
    
    boolean dirty;
    
    public RenderBatch() {
        // Capacity is fixed at 72 ints for the life of the object.
        buffer = GLUtil.allocateIntBuffer(72);
        position = new GLVector();
        normal = new GLVector();
    }
    
}
