/*
 * Builds and draws three kinds of obstacle geometry, boxes, walls and spikes, in 16.16 fixed
 * point, and turns removed obstacles into short-lived debris. buildMeshes must run first: it
 * creates one SpriteBatch per kind with prebuilt index and texture arrays and fills three pools of
 * sixteen RenderBuffers each. addBox, addWall and addSpike append one obstacle's vertices and
 * colours to the matching batch, at most 50 per kind. The spawn methods copy an obstacle's faces
 * into a pooled RenderBuffers with per-face centres and random spin axes, and drawDebris animates
 * those faces for 750 ms before releasing them. edgeA, edgeB and crossTemp are scratch vectors
 * shared by the geometry methods and drawDebris.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.Color;
import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;
import com.fenrelio.speedx.util.ObjectPool;

import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public final class ObstacleDebris {

	/**
	 * Per-kind batches; the add and spawn methods read and write their vertices and colors arrays
	 * directly, indexed by drawCount.
	 */
	private SpriteBatch boxMesh;
	private SpriteBatch wallMesh;
	private SpriteBatch spikeMesh;
	boolean active;
	/**
	 * Each pool starts with the sixteen RenderBuffers that buildMeshes adds, so box, wall and
	 * spike debris are counted and released separately.
	 */
	private ObjectPool boxPool = new ObjectPool(16);
	private ObjectPool wallPool = new ObjectPool(16);
	private ObjectPool spikePool = new ObjectPool(16);

	/**
	 * Package-private scratch vector: writeSlab, addWall and addSpike overwrite it with edge AB,
	 * and drawDebris reaches it through debris.owner to hold each face's outward direction, so no
	 * caller may rely on its value after any of these calls.
	 */
	GLVector edgeA = new GLVector();
	private GLVector edgeB = new GLVector();
	/**
	 * Scratch passed to every normalizedCross call in this class.
	 */
	private GLVector crossTemp = new GLVector();

	/**
	 * Draws the active debris of a pool, fading, shrinking and spinning each
	 * piece away from its origin; pieces older than 750 ms are released.
	 */
	static void drawDebris(GL10 gl, long time, ObjectPool pool) {
		// With no live debris the GL state changes below are skipped as well.
		if (!pool.noneInUse()) {
			// Per-vertex colours are switched off so the glColor4f below sets one fading colour
			// for a whole piece; blending uses that alpha, and depth writes are turned off so
			// translucent pieces do not hide what is drawn after them. All three are restored at
			// the end.
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDepthMask(false);
			// Walks backwards so that releaseAt(i) during the loop does not shift the entries still
			// to be visited.
			for (int i = pool.size() - 1; i >= 0; i--) {
				RenderBuffers debris = (RenderBuffers) pool.getInUse(i);
				boolean expired;
				// Pieces older than 750 ms are released without drawing; at exactly 750 ms
				// progress is 1, so the piece is drawn at alpha 0 and scale 0.
				if (time - debris.startTime > 750L) {
					expired = true;
				} else {
					// progress runs from 0 to 1 over the lifetime; at 375 ms it is 0.5, giving
					// alpha 0.5, half size, 250 degrees of spin and 5 units of travel.
					float progress = (time - debris.startTime) / 750.0F;
					gl.glMatrixMode(GL10.GL_MODELVIEW);
					gl.glVertexPointer(3, GL10.GL_FIXED, 0, debris.vertices);
					gl.glColor4f(debris.color.getRed(), debris.color.getGreen(), debris.color.getBlue(), 1.0F - progress);
					for (int j = 0; j < debris.faceCount; j++) {
						GLVector centre = debris.centers[j];
						GLVector axis = debris.axes[j];
						// Direction from the explosion origin to this face's centre; once
						// normalized, the face travels 10 units along it by the end of its life.
						GLVector direction = debris.owner.edgeA;
						direction.x = centre.x - debris.origin.x;
						direction.y = centre.y - debris.origin.y;
						direction.z = centre.z - debris.origin.z;
						GLVector.normalize(direction);
						// GL applies these to the vertices in reverse: move the face so its centre
						// is at the origin, spin it about its own axis, shrink it, then put it
						// back at its centre pushed outward. Reordering them would spin or scale
						// about the world origin instead.
						gl.glPushMatrix();
						gl.glTranslatef(centre.x + 10.0F * progress * direction.x,
								centre.y + 10.0F * progress * direction.y,
								direction.z * (10.0F * progress) + centre.z);
						gl.glScalef(1.0F - progress, 1.0F - progress, 1.0F - progress);
						gl.glRotatef(500.0F * progress, axis.x, axis.y, axis.z);
						gl.glTranslatef(-centre.x, -centre.y, -centre.z);
						// All pieces of one kind share these index buffers; buffer j picks the
						// quad or triangle of face j out of the copied vertices.
						ShortBuffer faceIndices = debris.faceIndices[j];
						gl.glDrawElements(GL10.GL_TRIANGLES, faceIndices.capacity(), GL10.GL_UNSIGNED_SHORT, faceIndices);
						gl.glPopMatrix();
					}
					expired = false;
				}
				if (expired) {
					pool.releaseAt(i);
				}
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	/**
	 * Must run before any add, spawn or draw call, since it creates the three batches and fills
	 * the pools; each kind is sized for 50 obstacles: 300 box quads, 700 wall quads and 50 spikes.
	 */
	public final void buildMeshes() {
		// BOX
		int[] boxTexCoords = new int[2400];
		// Two triangles per quad, (0,1,2) and (1,2,3), so vertices 0-1 and 2-3 of each quad must
		// be opposite edges, the order writeSlab and addWall write. Quad 2 uses vertices 8 to 11,
		// and the highest index, 1199, fits a short.
		short[] boxIndices = new short[1800];

		int index = 0;
		for (int i = 0; i < 300; i++) {
			int vertexOffset = i * 4;
			boxIndices[index++] = (short) (0 + vertexOffset);
			boxIndices[index++] = (short) (1 + vertexOffset);
			boxIndices[index++] = (short) (2 + vertexOffset);
			boxIndices[index++] = (short) (1 + vertexOffset);
			boxIndices[index++] = (short) (2 + vertexOffset);
			boxIndices[index++] = (short) (3 + vertexOffset);
		}

		index = 0;
		// Eight fixed-point values per quad at two per vertex, so each vertex gets one texture
		// coordinate pair; 300 quads fill 2400 entries.
		for (int i = 0; i < 300; i++) {
			boxTexCoords[index++] = GLUtil.ZERO;
			boxTexCoords[index++] = GLUtil.ZERO;
			boxTexCoords[index++] = GLUtil.ONE;
			boxTexCoords[index++] = GLUtil.ZERO;
			boxTexCoords[index++] = GLUtil.ZERO;
			boxTexCoords[index++] = GLUtil.ONE;
			boxTexCoords[index++] = GLUtil.ONE;
			boxTexCoords[index++] = GLUtil.ONE;
		}

		// 24 is one box's vertex count, six quads of four vertices, matching the 72 ints addBox
		// writes per box.
		boxMesh = new SpriteBatch(this, 24, boxIndices, boxTexCoords);

		// WALL
		int[] wallTexCoords = new int[5600];
		// 700 quads are 50 walls of 14 quads each; the highest index, 2799, still fits a short.
		short[] wallIndices = new short[4200];

		int i = 0;
		for (int k = 0; k < 700; k++) {
			int vertexOffset = k * 4;
			wallIndices[i++] = (short) (0 + vertexOffset);
			wallIndices[i++] = (short) (1 + vertexOffset);
			wallIndices[i++] = (short) (2 + vertexOffset);
			wallIndices[i++] = (short) (1 + vertexOffset);
			wallIndices[i++] = (short) (2 + vertexOffset);
			wallIndices[i++] = (short) (3 + vertexOffset);
		}

		i = 0;
		// Band edges for the three strips that each wall side is split into.
		int third = GLUtil.toFixed(0.33f);
		int twoThirds = GLUtil.toFixed(0.66999996f);

		// Per wall: the front and end faces get the whole texture, then each of the four sides
		// gets three quads mapped to the bands 0..third, third..twoThirds and twoThirds..1, in the
		// order addWall writes its strips. 14 quads of 8 values make 112 per wall, 5600 for 50.
		for (int k = 0; k < 50; k++) {

			for (int i2 = 0; i2 < 2; i2++) {
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ONE;
			}

			for (int i2 = 0; i2 < 4; i2++) {
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ZERO;

				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = third;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = third;

				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = third;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = third;

				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = twoThirds;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = twoThirds;

				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = twoThirds;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = twoThirds;

				wallTexCoords[i++] = GLUtil.ZERO;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ONE;
				wallTexCoords[i++] = GLUtil.ONE;
			}
		}

		// 56 is one wall's vertex count, 14 quads of four vertices.
		wallMesh = new SpriteBatch(this, 56, wallIndices, wallTexCoords);

		// SPIKE
		int[] spikeTexCoords = new int[500];
		// Four triangles of three indices for each of 50 spikes of five vertices.
		short[] spikeIndices = new short[600];

		int o = 0;
		for (int k = 0; k < 50; k++) {
			int vertexOffset = k * 5;
			// four triangles around the tip vertex
			for (int j = 0; j < 4; j++) {
				// Base vertex j+1 joins the next one, wrapping 5 back to 1, so j = 0..3 gives
				// (0,1,2), (0,2,3), (0,3,4) and (0,4,1).
				int next = j + 2;
				if (next == 5)
					next = 1;
				spikeIndices[o++] = (short) (0 + vertexOffset);
				spikeIndices[o++] = (short) (1 + j + vertexOffset);
				spikeIndices[o++] = (short) (next + vertexOffset);
			}
		}

		i = 0;
		for (int k = 0; k < 50; k++) {
			// The tip gets u 0.5, v 0; the four base vertices alternate u 0 and 1 at v 1, so the
			// two base corners of every side triangle get opposite corners of the texture.
			spikeTexCoords[i++] = GLUtil.toFixed(0.5f);
			spikeTexCoords[i++] = GLUtil.ZERO;

			int s = GLUtil.ZERO;
			for (int j = 0; j < 4; j++) {
				spikeTexCoords[i++] = s;
				spikeTexCoords[i++] = GLUtil.ONE;
				if (GLUtil.ZERO == s)
					s = GLUtil.ONE;
				else
					s = GLUtil.ZERO;
			}
		}

		// 5 is one spike's vertex count: the tip plus four base corners.
		spikeMesh = new SpriteBatch(this, 5, spikeIndices, spikeTexCoords);

		// box and wall debris
		ShortBuffer[] faceIndexBuffers = new ShortBuffer[14];
		for (int j = 0; j < 14; j++) {
			faceIndexBuffers[j] = GLUtil.allocateShortBuffer(6);
			int vertexOffset = j * 4;
			boxIndices[0] = (short) (0 + vertexOffset);
			boxIndices[1] = (short) (1 + vertexOffset);
			boxIndices[2] = (short) (2 + vertexOffset);
			boxIndices[3] = (short) (1 + vertexOffset);
			boxIndices[4] = (short) (2 + vertexOffset);
			boxIndices[5] = (short) (3 + vertexOffset);
			faceIndexBuffers[j].put(boxIndices, 0, 6);
			// Rewinds after the put so glDrawElements reads from the first index.
			faceIndexBuffers[j].position(0);
		}

		for (i = 0; i < 16; i++) {
			RenderBuffers buffers = new RenderBuffers(this);
			// Every RenderBuffers in the box and wall pools shares this one array; drawing only
			// reads it.
			buffers.faceIndices = faceIndexBuffers;
			boxPool.addAvailable(buffers);
		}

		for (i = 0; i < 16; i++) {
			RenderBuffers buffers = new RenderBuffers(this);
			buffers.faceIndices = faceIndexBuffers;
			wallPool.addAvailable(buffers);
		}

		// spike debris
		faceIndexBuffers = new ShortBuffer[4];
		for (int j = 0; j < 4; j++) {
			faceIndexBuffers[j] = GLUtil.allocateShortBuffer(3);
			int next = j + 2;
			if (next == 5)
				next = 1;
			spikeIndices[0] = 0;
			spikeIndices[1] = (short) (j + 1);
			spikeIndices[2] = (short) next;
			faceIndexBuffers[j].put(spikeIndices, 0, 3);
			faceIndexBuffers[j].position(0);
		}

		for (i = 0; i < 16; i++) {
			RenderBuffers buffers = new RenderBuffers(this);
			buffers.faceIndices = faceIndexBuffers;
			spikePool.addAvailable(buffers);
		}
	}

	public final void enable() {
		this.active = true;
	}

	public final void disable() {
		this.active = false;
		this.boxMesh.flushIfDirty();
		this.wallMesh.flushIfDirty();
		this.spikeMesh.flushIfDirty();
	}

	/**
	 * Writes the six quads of a slab built from the edges AB and CD, offset
	 * along the face normal by slabDepth, and returns that normal.
	 */
	public final GLVector writeSlab(int[] vertices, int offset, int[] positions, int abOffset, int cdOffset, float slabDepth) {
		// positions holds A then B at abOffset and C then D at cdOffset, three fixed-point ints
		// each; A must sit next to C and B next to D for the quads below to close.
		int ax = positions[abOffset + 0];
		int ay = positions[abOffset + 1];
		int az = positions[abOffset + 2];
		int bx = positions[abOffset + 3];
		int by = positions[abOffset + 4];
		int bz = positions[abOffset + 5];

		int cx = positions[cdOffset + 0];
		int cy = positions[cdOffset + 1];
		int cz = positions[cdOffset + 2];
		int dx = positions[cdOffset + 3];
		int dy = positions[cdOffset + 4];
		int dz = positions[cdOffset + 5];

		GLVector ab = edgeA;
		GLVector ac = edgeB;

		// AB or BA for correct winding
		ab.x = GLUtil.toFloat(bx - ax);
		ab.y = GLUtil.toFloat(by - ay);
		ab.z = GLUtil.toFloat(bz - az);
		// Edges become float only to find the normal; the depth offset goes back to fixed point
		// and is added to the original ints, so the base face keeps its exact input coordinates.
		ac.x = GLUtil.toFloat(cx - ax);
		ac.y = GLUtil.toFloat(cy - ay);
		ac.z = GLUtil.toFloat(cz - az);

		// normal to face ABCD (which would point away from the inside of the
		// block)
		GLVector normal = GLVector.normalizedCross(ac, ab, crossTemp);

		// Example: a unit normal (0,1,0) with slabDepth 2 gives dy0 = toFixed(2), raising every
		// far corner by 2.
		int dx0 = GLUtil.toFixed(normal.x * slabDepth);
		int dy0 = GLUtil.toFixed(normal.y * slabDepth);
		int dz0 = GLUtil.toFixed(normal.z * slabDepth);

		int ax2 = ax + dx0;
		int ay2 = ay + dy0;
		int az2 = az + dz0;
		int bx2 = bx + dx0;
		int by2 = by + dy0;
		int bz2 = bz + dz0;
		int cx2 = cx + dx0;
		int cy2 = cy + dy0;
		int cz2 = cz + dz0;
		int dx2 = dx + dx0;
		int dy2 = dy + dy0;
		int dz2 = dz + dz0;

		// Six quads, 72 ints from offset: face ABCD, the offset face, then sides AB, CD, AC and
		// BD, each written as near edge then far edge so the (0,1,2),(1,2,3) index pattern covers
		// it.
		vertices[offset++] = ax;
		vertices[offset++] = ay;
		vertices[offset++] = az;
		vertices[offset++] = bx;
		vertices[offset++] = by;
		vertices[offset++] = bz;
		vertices[offset++] = cx;
		vertices[offset++] = cy;
		vertices[offset++] = cz;
		vertices[offset++] = dx;
		vertices[offset++] = dy;
		vertices[offset++] = dz;

		vertices[offset++] = ax2;
		vertices[offset++] = ay2;
		vertices[offset++] = az2;
		vertices[offset++] = bx2;
		vertices[offset++] = by2;
		vertices[offset++] = bz2;
		vertices[offset++] = cx2;
		vertices[offset++] = cy2;
		vertices[offset++] = cz2;
		vertices[offset++] = dx2;
		vertices[offset++] = dy2;
		vertices[offset++] = dz2;

		vertices[offset++] = ax;
		vertices[offset++] = ay;
		vertices[offset++] = az;
		vertices[offset++] = bx;
		vertices[offset++] = by;
		vertices[offset++] = bz;
		vertices[offset++] = ax2;
		vertices[offset++] = ay2;
		vertices[offset++] = az2;
		vertices[offset++] = bx2;
		vertices[offset++] = by2;
		vertices[offset++] = bz2;

		vertices[offset++] = cx;
		vertices[offset++] = cy;
		vertices[offset++] = cz;
		vertices[offset++] = dx;
		vertices[offset++] = dy;
		vertices[offset++] = dz;
		vertices[offset++] = cx2;
		vertices[offset++] = cy2;
		vertices[offset++] = cz2;
		vertices[offset++] = dx2;
		vertices[offset++] = dy2;
		vertices[offset++] = dz2;

		vertices[offset++] = ax;
		vertices[offset++] = ay;
		vertices[offset++] = az;
		vertices[offset++] = cx;
		vertices[offset++] = cy;
		vertices[offset++] = cz;
		vertices[offset++] = ax2;
		vertices[offset++] = ay2;
		vertices[offset++] = az2;
		vertices[offset++] = cx2;
		vertices[offset++] = cy2;
		vertices[offset++] = cz2;

		vertices[offset++] = bx;
		vertices[offset++] = by;
		vertices[offset++] = bz;
		vertices[offset++] = dx;
		vertices[offset++] = dy;
		vertices[offset++] = dz;
		vertices[offset++] = bx2;
		vertices[offset++] = by2;
		vertices[offset++] = bz2;
		vertices[offset++] = dx2;
		vertices[offset++] = dy2;
		vertices[offset++] = dz2;

		return normal;
	}

	public final void addBox(int[] points, int abOffset, int cdOffset, int color, float slabDepth) {
		// Stops at 50 boxes, the count the 300 box quads built in buildMeshes cover, and throws
		// instead of writing past them.
		if (boxMesh.drawCount >= 50) {
			throw new RuntimeException("MAX OBSTACLES REACHED ????");
		} else {
			int[] vertices = boxMesh.vertices;
			int drawCount = boxMesh.drawCount;
			// 72 ints per box (6 quads x 4 vertices x 3 coordinates); the third box, drawCount 2,
			// starts at 144.
			int writeOffset = drawCount * 6 * 4 * 3;

			writeSlab(vertices, writeOffset, points, abOffset, cdOffset, slabDepth);

			// One colour int per vertex, 24 per box, so box 2 fills colours 48 to 71.
			Arrays.fill(boxMesh.colors, drawCount * 6 * 4, (drawCount + 1) * 6 * 4, color);
			boxMesh.drawCount++;
			boxMesh.syncIfNeeded();
		}
	}

	/**
	 * Builds box debris from a caller-supplied array laid out like one box in boxMesh, six quads
	 * of four fixed-point vertices; unlike spawnBoxDebrisAt it leaves boxMesh unchanged.
	 */
	public final void spawnBoxDebris(long startTime, Random random, GLVector position, Color color, int[] vertices) {
		RenderBuffers renderBuffers = (RenderBuffers) boxPool.acquire();
		renderBuffers.origin.x = position.x;
		renderBuffers.origin.y = position.y;
		renderBuffers.origin.z = position.z;
		renderBuffers.color = color;
		renderBuffers.faceCount = 6;
		renderBuffers.startTime = startTime;

		// Each face's centre is the mean of its four corners converted from 16.16 fixed point: x
		// values 0, 65536, 0 and 65536 sum to 131072, giving 2 and then 0.5.
		for (int j = 0; j < 6; j++) {
			int faceOffset = j * 4 * 3;
			GLVector debrisCentre = renderBuffers.centers[j];
			GLVector axis = renderBuffers.axes[j];

			debrisCentre.x = 0f;
			debrisCentre.y = 0f;
			debrisCentre.z = 0f;
			for (int k = 0; k < 4; k++) {
				debrisCentre.x += vertices[k * 3 + faceOffset + 0];
				debrisCentre.y += vertices[k * 3 + faceOffset + 1];
				debrisCentre.z += vertices[k * 3 + faceOffset + 2];
			}

			debrisCentre.x /= 65536f;
			debrisCentre.y /= 65536f;
			debrisCentre.z /= 65536f;
			debrisCentre.x /= 4f;
			debrisCentre.y /= 4f;
			debrisCentre.z /= 4f;

			// nextFloat gives components in [0, 1), so every spin axis points into the positive
			// octant before normalizing.
			axis.x = random.nextFloat();
			axis.y = random.nextFloat();
			axis.z = random.nextFloat();
			GLVector.normalize(axis);
		}

		// Rewinds before and after the copy so the write starts at index 0 and glVertexPointer
		// later reads from the first value.
		renderBuffers.vertices.position(0);
		renderBuffers.vertices.put(vertices);
		renderBuffers.vertices.position(0);
	}

	/**
	 * Same as spawnBoxDebris, but takes box number index from boxMesh and then removes it with
	 * removeAt.
	 */
	public final void spawnBoxDebrisAt(long startTime, Random random, GLVector position, Color color, int index) {
		RenderBuffers renderBuffers = (RenderBuffers) boxPool.acquire();
		renderBuffers.origin.x = position.x;
		renderBuffers.origin.y = position.y;
		renderBuffers.origin.z = position.z;
		renderBuffers.color = color;
		renderBuffers.faceCount = 6;
		renderBuffers.startTime = startTime;

		int[] vertices = boxMesh.vertices;
		for (int j = 0; j < 6; j++) {
			// Face j of box index starts at (index*6 + j)*12 ints; for box 1, face 0 starts at 72.
			int faceOffset = (index * 6 + j) * 4 * 3;
			GLVector debrisCentre = renderBuffers.centers[j];
			GLVector axis = renderBuffers.axes[j];

			debrisCentre.x = 0f;
			debrisCentre.y = 0f;
			debrisCentre.z = 0f;
			for (int k = 0; k < 4; k++) {
				debrisCentre.x += vertices[k * 3 + faceOffset + 0];
				debrisCentre.y += vertices[k * 3 + faceOffset + 1];
				debrisCentre.z += vertices[k * 3 + faceOffset + 2];
			}
			debrisCentre.x /= 65536f;
			debrisCentre.y /= 65536f;
			debrisCentre.z /= 65536f;
			debrisCentre.x /= 4f;
			debrisCentre.y /= 4f;
			debrisCentre.z /= 4f;

			axis.x = random.nextFloat();
			axis.y = random.nextFloat();
			axis.z = random.nextFloat();
			GLVector.normalize(axis);
		}

		renderBuffers.vertices.position(0);
		// All reads of this box's 72 ints from boxMesh happen before removeAt is called.
		renderBuffers.vertices.put(boxMesh.vertices, index * (3) * (6 * 4), 3 * (6 * 4));
		renderBuffers.vertices.position(0);
		boxMesh.removeAt(index);
	}

	/**
	 * Like writeSlab, but each of the four sides is cut into three strips along the normal, giving
	 * 14 quads per wall instead of 6.
	 */
	public final void addWall(int[] points, int abOffset, int cdOffset, int color, float slabDepth) {
		if (wallMesh.drawCount >= 50) {
			throw new RuntimeException("MAX OBSTACLES REACHED ????");
		} else {
			int[] buf = wallMesh.vertices;
			// 168 ints per wall: 14 quads of four vertices with three coordinates each.
			int wallSize = 4 * 3 * 14;
			int offset = wallMesh.drawCount * wallSize;

			int ax = points[abOffset + 0];
			int ay = points[abOffset + 1];
			int az = points[abOffset + 2];
			int bx = points[abOffset + 3];
			int by = points[abOffset + 4];
			int bz = points[abOffset + 5];

			int cx = points[cdOffset + 0];
			int cy = points[cdOffset + 1];
			int cz = points[cdOffset + 2];
			int dx = points[cdOffset + 3];
			int dy = points[cdOffset + 4];
			int dz = points[cdOffset + 5];

			GLVector ab = edgeA;
			GLVector ac = edgeB;

			ab.x = GLUtil.toFloat(bx - ax);
			ab.y = GLUtil.toFloat(by - ay);
			ab.z = GLUtil.toFloat(bz - az);
			ac.x = GLUtil.toFloat(cx - ax);
			ac.y = GLUtil.toFloat(cy - ay);
			ac.z = GLUtil.toFloat(cz - az);
			GLVector normal = GLVector.normalizedCross(ac, ab, crossTemp);

			// Side strips split at 10% and 90% of the depth so the texture bands in buildMeshes
			// line up along each side.
			float slabDepth10percent = slabDepth * 0.1f;
			float slabDepth90percent = slabDepth * 0.9f;
			int slab10dx = GLUtil.toFixed(normal.x * slabDepth10percent);
			int slab10dy = GLUtil.toFixed(normal.y * slabDepth10percent);
			int slab10dz = GLUtil.toFixed(normal.z * slabDepth10percent);
			int slab90dx = GLUtil.toFixed(normal.x * slabDepth90percent);
			int slab90dy = GLUtil.toFixed(normal.y * slabDepth90percent);
			int slab90dz = GLUtil.toFixed(normal.z * slabDepth90percent);
			int slabFulldx = GLUtil.toFixed(normal.x * slabDepth);
			int slabFulldy = GLUtil.toFixed(normal.y * slabDepth);
			int slabFulldz = GLUtil.toFixed(normal.z * slabDepth);

			int ax2 = ax + slabFulldx;
			int ay2 = ay + slabFulldy;
			int az2 = az + slabFulldz;
			int bx2 = bx + slabFulldx;
			int by2 = by + slabFulldy;
			int bz2 = bz + slabFulldz;
			int cx2 = cx + slabFulldx;
			int cy2 = cy + slabFulldy;
			int cz2 = cz + slabFulldz;
			int dx2 = dx + slabFulldx;
			int dy2 = dy + slabFulldy;
			int dz2 = dz + slabFulldz;

			int i = offset;
			// face ABCD
			buf[i++] = ax;
			buf[i++] = ay;
			buf[i++] = az;
			buf[i++] = bx;
			buf[i++] = by;
			buf[i++] = bz;
			buf[i++] = cx;
			buf[i++] = cy;
			buf[i++] = cz;
			buf[i++] = dx;
			buf[i++] = dy;
			buf[i++] = dz;

			// slab end
			buf[i++] = ax2;
			buf[i++] = ay2;
			buf[i++] = az2;
			buf[i++] = bx2;
			buf[i++] = by2;
			buf[i++] = bz2;
			buf[i++] = cx2;
			buf[i++] = cy2;
			buf[i++] = cz2;
			buf[i++] = dx2;
			buf[i++] = dy2;
			buf[i++] = dz2;

			// side AB in three strips (0-10%, 10-90%, 90-100%)
			buf[i++] = ax;
			buf[i++] = ay;
			buf[i++] = az;
			buf[i++] = bx;
			buf[i++] = by;
			buf[i++] = bz;
			buf[i++] = ax + slab10dx;
			buf[i++] = ay + slab10dy;
			buf[i++] = az + slab10dz;
			buf[i++] = bx + slab10dx;
			buf[i++] = by + slab10dy;
			buf[i++] = bz + slab10dz;

			buf[i++] = ax + slab10dx;
			buf[i++] = ay + slab10dy;
			buf[i++] = az + slab10dz;
			buf[i++] = bx + slab10dx;
			buf[i++] = by + slab10dy;
			buf[i++] = bz + slab10dz;
			buf[i++] = ax + slab90dx;
			buf[i++] = ay + slab90dy;
			buf[i++] = az + slab90dz;
			buf[i++] = bx + slab90dx;
			buf[i++] = by + slab90dy;
			buf[i++] = bz + slab90dz;

			buf[i++] = ax + slab90dx;
			buf[i++] = ay + slab90dy;
			buf[i++] = az + slab90dz;
			buf[i++] = bx + slab90dx;
			buf[i++] = by + slab90dy;
			buf[i++] = bz + slab90dz;
			buf[i++] = ax2;
			buf[i++] = ay2;
			buf[i++] = az2;
			buf[i++] = bx2;
			buf[i++] = by2;
			buf[i++] = bz2;

			// side CD
			buf[i++] = cx;
			buf[i++] = cy;
			buf[i++] = cz;
			buf[i++] = dx;
			buf[i++] = dy;
			buf[i++] = dz;
			buf[i++] = cx + slab10dx;
			buf[i++] = cy + slab10dy;
			buf[i++] = cz + slab10dz;
			buf[i++] = dx + slab10dx;
			buf[i++] = dy + slab10dy;
			buf[i++] = dz + slab10dz;

			buf[i++] = cx + slab10dx;
			buf[i++] = cy + slab10dy;
			buf[i++] = cz + slab10dz;
			buf[i++] = dx + slab10dx;
			buf[i++] = dy + slab10dy;
			buf[i++] = dz + slab10dz;
			buf[i++] = cx + slab90dx;
			buf[i++] = cy + slab90dy;
			buf[i++] = cz + slab90dz;
			buf[i++] = dx + slab90dx;
			buf[i++] = dy + slab90dy;
			buf[i++] = dz + slab90dz;

			buf[i++] = cx + slab90dx;
			buf[i++] = cy + slab90dy;
			buf[i++] = cz + slab90dz;
			buf[i++] = dx + slab90dx;
			buf[i++] = dy + slab90dy;
			buf[i++] = dz + slab90dz;
			buf[i++] = cx2;
			buf[i++] = cy2;
			buf[i++] = cz2;
			buf[i++] = dx2;
			buf[i++] = dy2;
			buf[i++] = dz2;

			// side AC
			buf[i++] = ax;
			buf[i++] = ay;
			buf[i++] = az;
			buf[i++] = cx;
			buf[i++] = cy;
			buf[i++] = cz;
			buf[i++] = ax + slab10dx;
			buf[i++] = ay + slab10dy;
			buf[i++] = az + slab10dz;
			buf[i++] = cx + slab10dx;
			buf[i++] = cy + slab10dy;
			buf[i++] = cz + slab10dz;

			buf[i++] = ax + slab10dx;
			buf[i++] = ay + slab10dy;
			buf[i++] = az + slab10dz;
			buf[i++] = cx + slab10dx;
			buf[i++] = cy + slab10dy;
			buf[i++] = cz + slab10dz;
			buf[i++] = ax + slab90dx;
			buf[i++] = ay + slab90dy;
			buf[i++] = az + slab90dz;
			buf[i++] = cx + slab90dx;
			buf[i++] = cy + slab90dy;
			buf[i++] = cz + slab90dz;

			buf[i++] = ax + slab90dx;
			buf[i++] = ay + slab90dy;
			buf[i++] = az + slab90dz;
			buf[i++] = cx + slab90dx;
			buf[i++] = cy + slab90dy;
			buf[i++] = cz + slab90dz;
			buf[i++] = ax2;
			buf[i++] = ay2;
			buf[i++] = az2;
			buf[i++] = cx2;
			buf[i++] = cy2;
			buf[i++] = cz2;

			// side BD
			buf[i++] = bx;
			buf[i++] = by;
			buf[i++] = bz;
			buf[i++] = dx;
			buf[i++] = dy;
			buf[i++] = dz;
			buf[i++] = bx + slab10dx;
			buf[i++] = by + slab10dy;
			buf[i++] = bz + slab10dz;
			buf[i++] = dx + slab10dx;
			buf[i++] = dy + slab10dy;
			buf[i++] = dz + slab10dz;

			buf[i++] = bx + slab10dx;
			buf[i++] = by + slab10dy;
			buf[i++] = bz + slab10dz;
			buf[i++] = dx + slab10dx;
			buf[i++] = dy + slab10dy;
			buf[i++] = dz + slab10dz;
			buf[i++] = bx + slab90dx;
			buf[i++] = by + slab90dy;
			buf[i++] = bz + slab90dz;
			buf[i++] = dx + slab90dx;
			buf[i++] = dy + slab90dy;
			buf[i++] = dz + slab90dz;

			buf[i++] = bx + slab90dx;
			buf[i++] = by + slab90dy;
			buf[i++] = bz + slab90dz;
			buf[i++] = dx + slab90dx;
			buf[i++] = dy + slab90dy;
			buf[i++] = dz + slab90dz;
			buf[i++] = bx2;
			buf[i++] = by2;
			buf[i++] = bz2;
			buf[i++] = dx2;
			buf[i++] = dy2;
			buf[i++] = dz2;

			// 56 colour ints per wall, one per vertex.
			Arrays.fill(wallMesh.colors, wallMesh.drawCount * 14 * 4, (1 + wallMesh.drawCount) * 14 * 4, color);
			wallMesh.drawCount++;
			wallMesh.syncIfNeeded();
		}
	}

	/**
	 * Takes wall number index out of wallMesh as 14-piece debris, reading its faces before
	 * removeAt is called.
	 */
	public final void spawnWallDebris(long startTime, Random random, GLVector position, Color color, int index) {

		RenderBuffers renderBuffers = (RenderBuffers) wallPool.acquire();
		renderBuffers.origin.x = position.x;
		renderBuffers.origin.y = position.y;
		renderBuffers.origin.z = position.z;
		renderBuffers.color = color;
		renderBuffers.faceCount = 14;
		renderBuffers.startTime = startTime;

		int[] vertices = wallMesh.vertices;
		for (int j = 0; j < 14; j++) {
			int faceOffset = (index * 14 + j) * 4 * 3;
			GLVector debrisCentre = renderBuffers.centers[j];
			GLVector axis = renderBuffers.axes[j];

			debrisCentre.x = 0f;
			debrisCentre.y = 0f;
			debrisCentre.z = 0f;
			for (int k = 0; k < 4; k++) {
				debrisCentre.x += vertices[k * 3 + faceOffset + 0];
				debrisCentre.y += vertices[k * 3 + faceOffset + 1];
				debrisCentre.z += vertices[k * 3 + faceOffset + 2];
			}
			debrisCentre.x /= 65536f;
			debrisCentre.y /= 65536f;
			debrisCentre.z /= 65536f;
			debrisCentre.x /= 4f;
			debrisCentre.y /= 4f;
			debrisCentre.z /= 4f;

			axis.x = random.nextFloat();
			axis.y = random.nextFloat();
			axis.z = random.nextFloat();
			GLVector.normalize(axis);
		}

		// Faces 2 and 3 are the first two strips of side AB, whose centres lie at 5% and 50% of
		// slabDepth along the normal, so origin moves about 0.45 x slabDepth along it (0.9 for
		// depth 2), which changes the direction each piece flies in drawDebris.
		renderBuffers.origin.x += renderBuffers.centers[3].x - renderBuffers.centers[2].x;
		renderBuffers.origin.y += renderBuffers.centers[3].y - renderBuffers.centers[2].y;
		renderBuffers.origin.z += renderBuffers.centers[3].z - renderBuffers.centers[2].z;

		renderBuffers.vertices.position(0);
		renderBuffers.vertices.put(wallMesh.vertices, index * (3) * (14 * 4), 3 * (14 * 4));
		renderBuffers.vertices.position(0);
		wallMesh.removeAt(index);
	}

	/**
	 * Writes a square pyramid, a tip raised off face ABCD plus its four corners, 15 ints per
	 * spike.
	 */
	public final void addSpike(int[] points, int abOffset, int cdOffset, int color, float slabDepth) {
		if (spikeMesh.drawCount >= 50) {
			throw new RuntimeException("MAX OBSTACLES REACHED ????");
		} else {
			int[] buf = spikeMesh.vertices;
			int offset = spikeMesh.drawCount * 5 * 3;
			int ax = points[abOffset + 0];
			int ay = points[abOffset + 1];
			int az = points[abOffset + 2];
			int bx = points[abOffset + 3];
			int by = points[abOffset + 4];
			int bz = points[abOffset + 5];

			int cx = points[cdOffset + 0];
			int cy = points[cdOffset + 1];
			int cz = points[cdOffset + 2];
			int dx = points[cdOffset + 3];
			int dy = points[cdOffset + 4];
			int dz = points[cdOffset + 5];

			GLVector ab = edgeA;
			GLVector ac = edgeB;

			ab.x = GLUtil.toFloat(bx - ax);
			ab.y = GLUtil.toFloat(by - ay);
			ab.z = GLUtil.toFloat(bz - az);
			ac.x = GLUtil.toFloat(cx - ax);
			ac.y = GLUtil.toFloat(cy - ay);
			ac.z = GLUtil.toFloat(cz - az);

			// normal to face ABCD (which would point away from the inside of
			// the block)
			GLVector normal = GLVector.normalizedCross(ac, ab, crossTemp);
			// midpoint is (AB + AC)/2 relative to A, the midpoint of B and C, which is the base
			// centre when A, B, D, C form a parallelogram.
			GLVector midpoint = GLVector.mul(0.5f, GLVector.add(ab, ac, ab), ab);

			// The tip stands at 0.9 of slabDepth along the normal; midpoint is relative to A, so A
			// is added back to each coordinate below.
			float spikeEndDepth = 0.9f * slabDepth;
			int spikex = GLUtil.toFixed(midpoint.x + normal.x * spikeEndDepth);
			int spikey = GLUtil.toFixed(midpoint.y + normal.y * spikeEndDepth);
			int spikez = GLUtil.toFixed(midpoint.z + normal.z * spikeEndDepth);

			int i = offset;
			// The order tip, A, B, D, C puts the base corners in loop order, so the fan built in
			// buildMeshes gives the side faces tip-A-B, tip-B-D, tip-D-C and tip-C-A.
			buf[i++] = spikex + ax;
			buf[i++] = spikey + ay;
			buf[i++] = spikez + az;
			buf[i++] = ax;
			buf[i++] = ay;
			buf[i++] = az;
			buf[i++] = bx;
			buf[i++] = by;
			buf[i++] = bz;
			buf[i++] = dx;
			buf[i++] = dy;
			buf[i++] = dz;
			buf[i++] = cx;
			buf[i++] = cy;
			buf[i++] = cz;
			// Five colour ints per spike, one per vertex.
			Arrays.fill(spikeMesh.colors, spikeMesh.drawCount * 5, (spikeMesh.drawCount + 1) * 5, color);
			spikeMesh.drawCount++;
			spikeMesh.syncIfNeeded();
		}
	}

	public final void spawnSpikeDebris(long startTime, Random random, GLVector position, Color color, int index) {

		RenderBuffers renderBuffers = (RenderBuffers) spikePool.acquire();
		renderBuffers.origin.x = position.x;
		renderBuffers.origin.y = position.y;
		renderBuffers.origin.z = position.z;
		renderBuffers.color = color;
		renderBuffers.faceCount = 4;
		renderBuffers.startTime = startTime;

		int[] vertices = spikeMesh.vertices;
		int spikeOffset = index * 5 * 3;

		// Each piece is one side triangle, centred at the mean of the tip, base vertex j+1 and the
		// next base vertex, the same fan as the spike index buffers; j = 3 averages the tip, C and
		// A.
		for (int j = 0; j < 4; j++) {
			GLVector debrisCentre = renderBuffers.centers[j];
			GLVector axis = renderBuffers.axes[j];
			int next = j + 2;
			if (next == 5)
				next = 1;

			debrisCentre.x = 0f;
			debrisCentre.y = 0f;
			debrisCentre.z = 0f;
			debrisCentre.x += vertices[spikeOffset + 0];
			debrisCentre.y += vertices[spikeOffset + 1];
			debrisCentre.z += vertices[spikeOffset + 2];
			debrisCentre.x += vertices[(j + 1) * 3 + spikeOffset + 0];
			debrisCentre.y += vertices[(j + 1) * 3 + spikeOffset + 1];
			debrisCentre.z += vertices[(j + 1) * 3 + spikeOffset + 2];
			debrisCentre.x += vertices[next * 3 + spikeOffset + 0];
			debrisCentre.y += vertices[next * 3 + spikeOffset + 1];
			debrisCentre.z += vertices[next * 3 + spikeOffset + 2];

			debrisCentre.x /= 65536f;
			debrisCentre.y /= 65536f;
			debrisCentre.z /= 65536f;
			debrisCentre.x /= 3f;
			debrisCentre.y /= 3f;
			debrisCentre.z /= 3f;

			axis.x = random.nextFloat();
			axis.y = random.nextFloat();
			axis.z = random.nextFloat();
			GLVector.normalize(axis);
		}

		renderBuffers.vertices.position(0);
		// 15 ints, one spike, read from offset index*15 before removeAt is called.
		renderBuffers.vertices.put(spikeMesh.vertices, index * (3) * (5), 3 * (5));
		renderBuffers.vertices.position(0);
		spikeMesh.removeAt(index);
	}

	/**
	 * Removes a box through removeFirst without spawning any debris, unlike spawnBoxDebrisAt.
	 */
	public final void removeBox(int index) {
		boxMesh.removeFirst(index);
	}

	public final void removeWall(int index) {
		wallMesh.removeFirst(index);
	}

	public final void removeSpike(int index) {
		spikeMesh.removeFirst(index);
	}

	/**
	 * Only rewinds the three counters; old vertex and colour data stay until the next add
	 * overwrites them, and pooled debris is untouched.
	 */
	public final void reset() {
		boxMesh.drawCount = 0;
		wallMesh.drawCount = 0;
		spikeMesh.drawCount = 0;
	}

	/**
	 * Draws boxes and walls, each with its debris pool; spikes are drawn only by drawSpikes.
	 */
	public final void draw(GL10 gl, long time) {
		boxMesh.draw(gl, time, boxPool);
		wallMesh.draw(gl, time, wallPool);
	}

	public final void drawSpikes(GL10 gl, long time) {
		spikeMesh.draw(gl, time, spikePool);
	}
}
