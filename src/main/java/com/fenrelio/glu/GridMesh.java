/*
 * Builds one textured quad as a 2x2 grid of vertices, each with a 2D position and texture
 * coordinates, plus a fixed list of indices for two triangles. setVertex writes into arrays that
 * the FloatBuffers wrap, and uploadBuffers copies vertices, texture coordinates and indices into
 * GL11 buffer objects once. All four corners must therefore be set before the first upload.
 */
package com.fenrelio.glu;

import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class GridMesh
{
	public final void setVertex(int i, int j, float x, float y, float u, float v)
	{
		// i is the column and j is the row, and each must be 0 or 1 here.
		if(i < 0 || i >= columns)
			throw new IllegalArgumentException("i");
		if(j < 0 || j >= rows)
			throw new IllegalArgumentException("j");
		
		// Indexing is row-major, so i=1, j=1 gives idx 3, with the position at 9-11 and the
		// texture coordinates at 6-7.
		int idx = j*columns+i;
		vertices[idx*3  ] = x;
		vertices[idx*3+1] = y;
		vertices[idx*3+2] = 0;
		
		texCoords[idx*2  ] = u;
		texCoords[idx*2+1] = v;
	}
	
	
	public final void uploadBuffers(GL10 gl) {
		
		int[] buffers = new int[1];

		// Runs only on the first call with a GL11 context, so later setVertex changes are not
		// copied into the buffer objects. On plain GL10, no ids are created.
		if (vertexBufferId == 0 && gl instanceof GL11) {

			GL11 gl11 = (GL11) gl;

			gl11.glGenBuffers(1, buffers, 0);
			vertexBufferId = buffers[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
			// Sizes are in bytes: 4 per float here and 2 per char index below.
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4,
					vertexBuffer, GL11.GL_STATIC_DRAW);

			gl11.glGenBuffers(1, buffers, 0);
			texCoordBufferId = buffers[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, texCoordBuffer.capacity() * 4,
					texCoordBuffer, GL11.GL_STATIC_DRAW);

			// Restores buffer 0 so that later pointer calls use client memory rather than this
			// buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			// create the index buffer object

			gl11.glGenBuffers(1, buffers, 0);
			indexBufferId = buffers[0];
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
					indexBuffer.capacity() * 2, indexBuffer, GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

		}

	}
	
	public GridMesh() {
		
		// Field initializers run before this body, so columns and rows are already 2 here.
		int ni = columns-1;
		int nj = rows-1;
		
		indexCount = ni*nj*6;
		char[] idx = new char[indexCount];
		
		int i = 0;
		
		for(int j=0;j<nj;j++)
		{
			for(int k=0;k<ni;k++)
			{
				// The char cast holds indices up to 65535, the 16-bit unsigned range.
				char current = (char) (columns*j + k);
				char next = (char) (columns*j + k+1);
				
				char bottom = (char) (columns*(j+1) + k);
				char bottomRight = (char) (columns*(j+1) + k + 1);
				
				// Two triangles per cell, which for the 2x2 grid gives 0,1,2 and 2,1,3.
				idx[i++] = current;
				idx[i++] = next; 
				idx[i++] = bottom;
			
				idx[i++] = bottom;
				idx[i++] = next;
				idx[i++] = bottomRight;
			}
		}
		
		indexBuffer = CharBuffer.wrap(idx);
		vertexBufferId = 0;
	}
	
	private int columns = 2;
	private int rows = 2;
	private float[] vertices = new float[12];
	private FloatBuffer vertexBuffer = FloatBuffer.wrap(vertices);
	private float[] texCoords = new float[8];
	private FloatBuffer texCoordBuffer = FloatBuffer.wrap(texCoords);
	private CharBuffer indexBuffer;
	private int indexCount;
	private int texCoordBufferId;
	private int indexBufferId;
	private int vertexBufferId;
}
