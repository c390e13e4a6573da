/*
 * Holds per-batch render state with no behaviour of its own: a model, flags, vertex and normal
 * vectors, and an index buffer that GLUtil allocates with size 72.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.nio.IntBuffer;

/**
 * Make single entity of numerous part.
 */
public class RenderBatch2 {
   
   Color model;
   boolean dirty;
   boolean visible;
   
   IntBuffer indexBuffer = GLUtil.allocateIntBuffer(72);
   GLVector vertices = new GLVector();
   GLVector normals = new GLVector();
   
   int type;     
   int count;
   int stride;
   int capacity;
  
   float alpha;
   
   long lastUpdate;
}
