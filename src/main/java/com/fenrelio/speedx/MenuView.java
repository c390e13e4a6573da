/*
 * Draws a GL overlay menu, a translucent panel holding a title, label-and-number rows and a column
 * of text items, and turns touches into item presses. onTouch only records the finger; each draw
 * hit-tests it, marks the pressed item and hands it to the surface view's queueEvent on release.
 * loadTextures must run before the first draw, which uses its textures and number batch.
 */
package com.fenrelio.speedx;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;
import com.fenrelio.glu.text.TextAlign;
import com.fenrelio.glu.text.TextBatch;
import com.fenrelio.glu.text.TextBatch2;
import com.fenrelio.glu.view.GLSurfaceView;
import com.fenrelio.speedx.util.SoundManager;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class MenuView implements View.OnTouchListener
{
    private GLSurfaceView surfaceView;
    private TextBatch textRenderer;

    private String title;
    private TextTextureTask [] items;
    ValueListener listener;

    private int titleTexture;
    private int firstLabelTexture;
    private int secondLabelTexture;

    private IntBuffer quadBuffer;

    private int firstValue;
    private int secondValue;

    private float touchX;
    private float touchY;
    /**
     * Set by onTouch for down and move events only; draw reads it together with touchX and touchY.
     */
    private boolean touching;

    public MenuView(GLSurfaceView surfaceView, String title, String [] labels, ValueListener listener)
    {
        this.surfaceView = surfaceView;
        this.title = title;
        this.listener = listener;

        items = new TextTextureTask[labels.length];
        for (int i = 0; i < labels.length; i++)
            items[i] = new TextTextureTask(this, i, labels[i]);

        quadBuffer = GLUtil.allocateIntBuffer(3 * 4);
        new GLVector(-1, -1, 0).put(quadBuffer);
        new GLVector(-1,  1, 0).put(quadBuffer);
        new GLVector( 1,  1, 0).put(quadBuffer);
        new GLVector( 1, -1, 0).put(quadBuffer);
        quadBuffer.position(0);
    }

    public final void loadTextures(GL10 gl, Context context, TextBatch2 renderer)
    {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/bangiz.ttf"));
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTextSize(42);
        paint.setColor(0xFFFFFFFF);
        titleTexture = renderer.loadText(gl, title, paint);

        paint.setTextSize(28);
        for (int i = 0; i < items.length; i++)
            items[i].loadTexture(gl, renderer, paint);

        // The paint is reused, so the label textures and the TextBatch below get 12px, the second
        // font and fake bold; reordering these steps would give them other settings.
        paint.setTextSize(12);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/blockout.ttf"));
        paint.setFakeBoldText(true);

        firstLabelTexture = renderer.loadImage(gl, context.getResources(), R.string.panel_label_first, paint);
        secondLabelTexture = renderer.loadImage(gl, context.getResources(), R.string.panel_label_second, paint);

        textRenderer = new TextBatch(gl, renderer, paint, (byte) 0);
    }

    /**
     * Acts on items[1], so the menu needs at least two labels. locked true clears ready, which
     * lets draw accept presses on it; false sets ready, greying it and ignoring presses.
     */
    public final void setFirstItemLocked(boolean locked)
    {
        items[1].ready = !locked;
    }

    /**
     * Acts on items[1]. draw lays out and draws only items whose visible is false, so hidden true
     * shows the item and false removes it from the panel.
     */
    public final void setFirstItemHidden(boolean hidden)
    {
        items[1].visible = !hidden;
    }

    public final void setValues(int first, int second)
    {
        firstValue = first;
        secondValue = second;

        // Clearing ready makes every item pressable and drawn in the normal colour again.
        for (int i = 0; i < items.length; i++)
            items[i].ready = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        touchX = event.getX();
        touchY = event.getY();
        touching = event.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_MOVE == event.getAction();

        return true;
    }

    public final void draw(GL10 gl, TextBatch2 renderer, long time, int screenWidth, int screenHeight)
    {
        // Counts items with visible false, which are the ones draw shows; panel height and layout
        // depend on this count.
        int visibleCount = 0;
        for (int i = items.length - 1; i >= 0; i--)
            if (!items[i].visible) visibleCount++;

        float scale = screenHeight / 320.0f;
        // Panel height is 0.3 plus 0.15 per shown item of the screen, and top is half the
        // remainder: with three shown items and height 320 that is 0.75, top 40 and scale 1.
        int top = (int)((1 - (0.3f + 0.15f * visibleCount)) * screenHeight / 2);

        // draw background panel.
        gl.glViewport(0, 0, screenWidth, screenHeight);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glTranslatef(0, 0, 0);
        gl.glScalef(0.8f, 0.3f + visibleCount * 0.15f, 1.0f);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Translucent black fill first, then blending is turned off so the outline is drawn
        // opaque.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.6f);
        gl.glVertexPointer(3, GL10.GL_FIXED, 0, quadBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
        gl.glDisable(GL10.GL_BLEND);
        gl.glColor4f(1.0f, 1.0f, 1.0f, 0.8f);
        gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
        gl.glPopMatrix();

        renderer.setScreenSize(gl, screenWidth, screenHeight);

        gl.glColor4f(1, 0.7f, 0.2f, 0.8f);

        // GL y grows upward, so the title centre sits height/30 plus half its height below the
        // panel top; with height 320, top 40 and a 40px title this gives 250.
        int baseline = (int)(screenHeight - top - (screenHeight / 30 + renderer.getHeight(titleTexture) * scale / 2));
        renderer.draw(gl, screenWidth / 2, baseline, scale, TextAlign.CENTER, titleTexture);

        baseline = (int)(baseline - renderer.getHeight(titleTexture) * scale / 2);

        gl.glColor4f(1, 1, 1, 1);
        drawValueRow(gl, renderer, screenWidth, scale, baseline, firstLabelTexture, firstValue);

        baseline = (int)(baseline - renderer.getHeight(firstLabelTexture) * scale);
        // A second value of zero or less hides its row.
        if (secondValue > 0) drawValueRow(gl, renderer, screenWidth, scale, baseline, secondLabelTexture, secondValue);

        gl.glColor4f(1, 1, 1, 0.8f);

        // Items stack bottom up from top plus height/30 and half the last item's height, each
        // shown item raising the next by 1.1 times its height; the drawing loop repeats this walk,
        // so both must stay in step.
        baseline = (int)(top + (screenHeight / 30 + renderer.getHeight(items[items.length - 1].textureId) * scale / 2));

        int lastActiveItem = -1;
        for (int i = items.length - 1; i >= 0; i--)
        {
            TextTextureTask item = items[i];
            if (!item.visible)
            {
                // When the finger lifts, a still-pressed item is handed to queueEvent; the next
                // loop clears dirty, so it is queued only once per press.
                if (touching)
                {
                    float x = screenWidth / 2;
                    float y = baseline;
                    float w = scale * renderer.getWidth(item.textureId);
                    float h = scale * renderer.getHeight(item.textureId);

                    // touch coordinates start at the top, GL coordinates at the bottom
                    float touchY = screenHeight - this.touchY;
                    if (touchX >= (x - w / 2) && touchX <= (x + w / 2) &&
                        touchY >= (y - h / 2) && touchY <= (y + h / 2))
                    {
                        // A press starts only on an item that is neither already pressed nor
                        // ready; its timestamp drives the click animation.
                        if (!item.dirty && !item.ready)
                        {
                            item.dirty = true;
                            item.timestamp = time;

                            SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
                        }

                        lastActiveItem = i;
                    }
                }
                else if (item.dirty) surfaceView.queueEvent(item);

                baseline = (int)(baseline + scale * 1.1f * renderer.getHeight(item.textureId));
            }
        }

        for (int i = items.length - 1; i >= 0; i--)
        {
            TextTextureTask item = items[i];
            // Pressed items not under the finger are released here: after queueing on lift, or
            // silently when the finger slid off. A press held over 750 ms clicks again on release.
            if (lastActiveItem == i || !item.dirty) continue;

            item.dirty = false;
            if (time - item.timestamp > 750)
            {
                SoundManager.getInstance().play(R.raw.input1, 0.8f, 0.8f);
            }
        }

        baseline = (int)(top + (screenHeight / 30 + renderer.getHeight(items[items.length - 1].textureId) * scale / 2));

        for (int i = items.length - 1; i >= 0; i--)
        {
            TextTextureTask item = items[i];
            if (!item.visible)
            {
                float alpha = 1;
                float scaleFactor = 1;
                boolean animating = false;

                // fading, growing copy of the item right after it was pressed
                if (time - item.timestamp < 350)
                {
                    // Within 350 ms of a press a copy fades and grows: at 175 ms t is 0.5, alpha
                    // 0.4 and scale factor 2, nearing alpha 0 and three times the size at the end.
                    float t = (time - item.timestamp) / 350.0f;
                    alpha = (1 - t) * 0.8f;
                    scaleFactor = 1 + t * 2;
                    animating = true;
                }

                if (item.dirty) gl.glColor4f(1, 1, 1, 1.0f);
                else if (item.ready) gl.glColor4f(0.5f, 0.5f, 0.5f, 0.8f);
                else gl.glColor4f(1, 1, 1, 0.8f);

                // draw item
                renderer.draw(gl, screenWidth / 2, baseline, scale, TextAlign.CENTER, item.textureId);

                if (animating)
                {
                    gl.glColor4f(1, 1, 1, alpha);
                    renderer.draw(gl, screenWidth / 2, baseline, scale, scale * scaleFactor, TextAlign.CENTER, item.textureId);
                }

                baseline = (int)(baseline + scale * 1.1f * renderer.getHeight(item.textureId));
            }
        }

        renderer.end(gl);
    }

    private void drawValueRow(GL10 gl, TextBatch2 renderer, int screenWidth, float scale, float y, int textureId, int value)
    {
        float scoreWidth = textRenderer.getWidth(value) * scale;
        float spaceWidth = scale * textRenderer.getWidth(0);
        float labelWidth = scale * renderer.getWidth(textureId);
        float labelHeight = scale * renderer.getHeight(textureId);
        // Centres label, gap and number as one row: with width 480, scaled label 90, gap 12 and
        // number 60, offsetX is 159, the label centre 204 and the number starts at 261.
        float offsetX = (screenWidth - scoreWidth - spaceWidth - labelWidth) / 2;

        renderer.draw(gl, offsetX + labelWidth / 2, y - labelHeight / 2, scale, TextAlign.CENTER, textureId);
        textRenderer.draw(gl, offsetX + (labelWidth + spaceWidth), y - labelHeight / 2, scale, TextAlign.CENTER_LEFT, value);
    }
}
