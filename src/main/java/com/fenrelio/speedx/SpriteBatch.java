package com.fenrelio.speedx;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.speedx.util.ObjectPool;

import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Up to 50 items of one obstacle kind, drawn as indexed triangles with fixed-point vertices and
 * texture coordinates and one RGBA colour per vertex.
 */
final class SpriteBatch {
    private final ObstacleDebris owner;
    private final int verticesPerItem;
    private final int indicesPerItem;
    private final IntBuffer vertexBuffer;
    private final IntBuffer colorBuffer;
    private final IntBuffer texCoordBuffer;
    private final ShortBuffer indexBuffer;
    private boolean dirty;

    int drawCount;
    int[] vertices;
    /**
     * One 0xRRGGBBAA colour per vertex; the big-endian buffer hands GL the bytes R, G, B, A.
     */
    int[] colors;

    SpriteBatch(ObstacleDebris owner, int verticesPerItem, short[] indices, int[] texCoords) {
        this.owner = owner;
        this.verticesPerItem = verticesPerItem;
        indicesPerItem = indices.length / 50;
        vertices = new int[50 * verticesPerItem * 3];
        colors = new int[50 * verticesPerItem];
        vertexBuffer = GLUtil.allocateIntBuffer(vertices.length);
        colorBuffer = GLUtil.allocateOrderedIntBuffer(colors.length, ByteOrder.BIG_ENDIAN);
        texCoordBuffer = GLUtil.allocateIntBuffer(texCoords.length);
        texCoordBuffer.put(texCoords).position(0);
        indexBuffer = GLUtil.allocateShortBuffer(indices.length);
        indexBuffer.put(indices).position(0);
    }

    /**
     * Uploads now, or at the next draw while the obstacles are active.
     */
    void syncIfNeeded() {
        if (owner.active)
            dirty = true;
        else
            upload();
    }

    void flushIfDirty() {
        if (dirty)
            upload();
    }

    private void upload() {
        vertexBuffer.position(0);
        vertexBuffer.put(vertices, 0, drawCount * verticesPerItem * 3).position(0);
        colorBuffer.position(0);
        colorBuffer.put(colors, 0, drawCount * verticesPerItem).position(0);
        dirty = false;
    }

    /**
     * Removes one item; the later ones move down.
     */
    void removeAt(int index) {
        int size = verticesPerItem * 3;
        System.arraycopy(vertices, (index + 1) * size, vertices, index * size, (drawCount - index - 1) * size);
        System.arraycopy(colors, (index + 1) * verticesPerItem, colors, index * verticesPerItem,
                (drawCount - index - 1) * verticesPerItem);
        drawCount--;
        syncIfNeeded();
    }

    /**
     * Removes the count oldest items.
     */
    void removeFirst(int count) {
        if (count == 0)
            return;
        int size = verticesPerItem * 3;
        System.arraycopy(vertices, count * size, vertices, 0, (drawCount - count) * size);
        System.arraycopy(colors, count * verticesPerItem, colors, 0, (drawCount - count) * verticesPerItem);
        drawCount -= count;
        syncIfNeeded();
    }

    /**
     * Draws the items, then the debris of this kind.
     */
    void draw(GL10 gl, long time, ObjectPool debris) {
        flushIfDirty();
        if (drawCount > 0) {
            gl.glVertexPointer(3, GL10.GL_FIXED, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texCoordBuffer);
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, drawCount * indicesPerItem, GL10.GL_UNSIGNED_SHORT, indexBuffer);
        }
        ObstacleDebris.drawDebris(gl, time, debris);
    }
}
