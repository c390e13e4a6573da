/*
 * Render state tied to one ObstacleDebris, with 14 center vectors, 14 axis vectors and a vertex
 * buffer, all allocated up front so the object can be refilled without new allocations.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

final class RenderBuffers {
    
    final ObstacleDebris owner;
    
    GLVector[] centers;
    ShortBuffer[] faceIndices;
    IntBuffer vertices;
    Color color;
    GLVector origin;
    GLVector[] axes;
    int faceCount;
    long startTime;
    
    public RenderBuffers(ObstacleDebris debris) {
        owner = debris;
        centers = new GLVector[14];
        origin = new GLVector();
        axes = new GLVector[14];
        
        // Every slot is filled here, so both arrays hold vectors in all 14 positions once
        // construction ends.
        for (int i = 0; i < 14; i++) {
            centers[i] = new GLVector();
            axes[i] = new GLVector();
        }
        
        // Vertex buffer capacity is fixed at 168 ints.
        vertices = GLUtil.allocateIntBuffer(168);
    }
    
}
