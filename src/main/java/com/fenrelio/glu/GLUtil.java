package com.fenrelio.glu;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GLUtil {
    /**
     * Converts a float in the range [-32768.0,32767.0] into a 16.16 fixed integer
     */
    public static int toFixed(float v) {
        // The cast truncates toward zero. Example: 1.5f * 65536 = 98304.
        return (int) (v * 65536.0f);
    }

    /**
     * Converts a 16.16 fixed integer into a float
     */
    public static float toFloat(int v) {
        return ((float) v) / 65536.0f;
    }

    public static final int ZERO = toFixed(0.0f);

    public static final int ONE = toFixed(1.0f);
    
	/**
	 * Returns the linear interpolation from v0 to v1 at t.
	 * If t < 0 this simply returns v0, if t > 1 it returns v1.
	 */
	public static float clampedLerp(float v0, float v1, float t) {
		// Example: clampedLerp(0, 10, 0.25) = 2.5.
		return t < 0 ? v0 : (t > 1 ? v1 : v0 + (v1-v0)*t);
	}
	
    /**
     * Binds the texture, enables GL_TEXTURE_2D, sets the crop rect and draws the texture
     * via the GL_OES_draw_texture extension.
     *
     * @param gl OpenGL instance
     * @param textureID target ID of the texture to draw
     * @param dstX left x coordinate of destination rect
     * @param dstY top y coordinate of destination rect
     * @param dstW width of destination
     * @param dstH height of destination rect
     * @param srcCrop 4-element crop rect
     */
    public static void drawTexture(GL10 gl, int textureID, int dstX, int dstY, int dstW, int dstH, int[] srcCrop)
    {
        // gl must also implement GL11 and GL11Ext, or the casts below throw ClassCastException.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, srcCrop, 0);
        ((GL11Ext)gl).glDrawTexiOES(dstX, dstY, 0, dstW, dstH);
    }

    /**
     * Generates one texture name but does not bind it.
     */
    public static int createTexture(GL10 gl)
    {
        int[] texItem = { 0 };
        gl.glGenTextures(1, texItem, 0);
        return texItem[0];
    }

    /**
     * Uploads the bitmap and its halved copies as mipmap levels; recycles the bitmap.
     */
    public static int uploadBitmapTexture(GL10 gl, Bitmap bitmap)
    {
        int mipMapLevel = 0;
        int texID = GLUtil.createTexture(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texID);

        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap workingBitmap = bitmap;

        // Each pass uploads the current level, then halves both sides, a side stopping at 1. It
        // stops after uploading the 1x1 level. For example, 8x4 gives levels 8x4, 4x2, 2x1 and 1x1.
        // The caller's bitmap is recycled on the first pass, so it must not be used afterwards.
        while (h > 0 || w > 0) {
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, mipMapLevel, workingBitmap, 0);
            if(h == 1 && w == 1)
            {
                workingBitmap.recycle();
                break;
            }

            mipMapLevel++;

            h = Math.max(1, h / 2);
            w = Math.max(1, w / 2);
            // Integer halving truncates, so a side of 5 becomes 2.
            Bitmap newBitmap = Bitmap.createScaledBitmap(workingBitmap, w, h, true);
            workingBitmap.recycle();
            workingBitmap = newBitmap;
        }

        return texID;
    }
    
    /**
     * Creates a direct nativeOrder IntBuffer of 600 ints
     */
    public static IntBuffer allocateScratchIntBuffer()
    {
        // 4*24*25 = 2400 bytes, which is 600 ints.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4*24*25);
        // Native order lets GL read the ints exactly as they were put.
        buffer.order(ByteOrder.nativeOrder());

        return buffer.asIntBuffer();
    }
    
    public static IntBuffer allocateIntBuffer(int n)
    {
    	ByteBuffer buffer = ByteBuffer.allocateDirect(4*n);
    	buffer.order(ByteOrder.nativeOrder());
    	return buffer.asIntBuffer();
    }
    
    public static IntBuffer allocateOrderedIntBuffer(int n, ByteOrder endian)
    {
    	ByteBuffer buffer = ByteBuffer.allocateDirect(4*n);
    	buffer.order(endian);
    	return buffer.asIntBuffer();
    }
    
    public static ShortBuffer allocateShortBuffer(int n) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(2*n);
        buffer.order(ByteOrder.nativeOrder());
        return buffer.asShortBuffer();
    }
    
    public static float inverseSqrt(float v) {
    	// Computed in double and narrowed to float. v = 0 gives Infinity and a negative v gives
    	// NaN.
    	return (float) (1.0 / Math.sqrt(v));
    }
}
