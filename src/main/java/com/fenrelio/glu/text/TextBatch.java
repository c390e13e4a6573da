/*
 * Builds one texture per digit and for the minus sign through a TextBatch2, then measures and
 * draws an int by looking up each character of its decimal form. Drawing finds the left edge of
 * the whole number from the alignment once, then places the glyphs left-anchored one after
 * another.
 */
package com.fenrelio.glu.text;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws whole numbers from one texture per character, made through a TextBatch2.
 */
public final class TextBatch {
    private static final String characters = "0123456789-";

    private final TextBatch2 renderer;
    /**
     * glyphs[i] is the texture id for characters.charAt(i); the decimal form of an int holds only
     * digits and a leading '-', so the indexOf lookups always find their character.
     */
    private final int[] glyphs = new int[characters.length()];

    public TextBatch(GL10 gl, TextBatch2 renderer, Paint paint, byte flags) {
        this.renderer = renderer;
        for (int i = 0; i < glyphs.length; i++)
            glyphs[i] = renderer.loadText(gl, characters.substring(i, i + 1), paint);
    }

    /**
     * Width of the number's decimal digits at scale 1.
     */
    public final float getWidth(int value) {
        String text = String.valueOf(value);
        float width = 0;
        for (int i = 0; i < text.length(); i++)
            width += renderer.getWidth(glyphs[characters.indexOf(text.charAt(i))]);
        return width;
    }

    public final void draw(GL10 gl, float x, float y, float scale, TextAlign align, int value) {
        float width = getWidth(value) * scale;
        // Example: a width of 30 at x 100 gives a left edge of 85 for CENTER, 70 for CENTER_RIGHT
        // and 100 for CENTER_LEFT.
        float left = align == TextAlign.CENTER ? x - width / 2 : align == TextAlign.CENTER_RIGHT ? x - width : x;
        String text = String.valueOf(value);
        for (int i = 0; i < text.length(); i++) {
            int glyph = glyphs[characters.indexOf(text.charAt(i))];
            // Each glyph is drawn CENTER_LEFT so that left is its own left edge, while y stays the
            // vertical centre.
            renderer.draw(gl, left, y, scale, TextAlign.CENTER_LEFT, glyph);
            // Advancing by the scaled glyph width makes the next glyph start where this one ends.
            left += renderer.getWidth(glyph) * scale;
        }
    }
}
