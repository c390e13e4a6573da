package com.fenrelio.glu.text;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import com.fenrelio.glu.GLUtil;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders strings into textures and draws them in window coordinates (origin bottom left) with
 * GL_OES_draw_texture, modulated by the current colour.
 */
public final class TextBatch2 {
    /**
     * Crop rect {0, h, w, -h} per texture id; w and h are the text's size in pixels.
     */
    private final HashMap<Integer, int[]> crops = new HashMap<Integer, int[]>();

    /**
     * Renders text with paint into a new texture and returns its id.
     */
    public final int loadText(GL10 gl, String text, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int w = Math.max(1, (int)Math.ceil(paint.measureText(text)));
        int h = Math.max(1, (int)Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(w), powerOfTwo(h), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

        int id = GLUtil.createTexture(gl);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        bitmap.recycle();

        crops.put(id, new int[] { 0, h, w, -h });
        return id;
    }

    /**
     * Same as loadText for the text of a string resource.
     */
    public final int loadImage(GL10 gl, Resources resources, int stringId, Paint paint) {
        return loadText(gl, resources.getString(stringId), paint);
    }

    public final float getWidth(int id) {
        return crops.get(id)[2];
    }

    public final float getHeight(int id) {
        return -crops.get(id)[3];
    }

    /**
     * Starts a pass of draws on a screen of the given size; end closes it.
     */
    public final void setScreenSize(GL10 gl, int screenWidth, int screenHeight) {
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public final void end(GL10 gl) {
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    public final void draw(GL10 gl, float x, float y, float scale, TextAlign align, int id) {
        draw(gl, x, y, scale, scale, align, id);
    }

    public final void draw(GL10 gl, float x, float y, float scaleX, float scaleY, TextAlign align, int id) {
        int[] crop = crops.get(id);
        float w = crop[2] * scaleX, h = -crop[3] * scaleY;
        float left = align == TextAlign.CENTER ? x - w / 2 : align == TextAlign.CENTER_RIGHT ? x - w : x;
        GLUtil.drawTexture(gl, id, (int)left, (int)(y - h / 2), (int)w, (int)h, crop);
    }

    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n)
            p <<= 1;
        return p;
    }
}
