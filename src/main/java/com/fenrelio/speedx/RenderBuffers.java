package com.fenrelio.speedx;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Per-debris geometry scratch with 14 vertices and normals preallocated to avoid per-frame
 * allocation.
 */
final class RenderBuffers {
    
    final ObstacleDebris owner;
    
    GLVector[] vertices;
    ShortBuffer[] indices;
    IntBuffer colorBuffer;
    Color texture;
    GLVector center;
    GLVector[] normals;
    int indexCount;
    long timestamp;
    
    public RenderBuffers(ObstacleDebris debris) {
        owner = debris;
        vertices = new GLVector[14];
        center = new GLVector();
        normals = new GLVector[14];
        
        for (int i = 0; i < 14; i++) {
            vertices[i] = new GLVector();
            normals[i] = new GLVector();
        }
        
        // 168 ints is 14 vertices times 12 ints each.
        colorBuffer = GLUtil.allocateIntBuffer(168);
    }
    
}
