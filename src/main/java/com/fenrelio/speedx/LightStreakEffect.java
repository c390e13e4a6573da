/*
 * Animates a horizontally centred row of glyphs from a TextBatch2 font, each glyph fading in and
 * stretching into shape on its own schedule. start sets the time base and extra delay and cancels
 * any fade-out, setFadeStart later triggers a one-second fade of the whole row, and draw derives
 * each glyph's alpha and scales from the current time.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.text.TextAlign;
import com.fenrelio.glu.text.TextBatch2;

import javax.microedition.khronos.opengles.GL10;

final class LightStreakEffect {
    private TextBatch2 font;
    private int delay;
    private int[] glyphs;
    private long fadeStart;
    private long startTime;
    private float width;
    private float height;

    public LightStreakEffect(TextBatch2 font, int[] glyphs) {
        super();
        // Long.MAX_VALUE means no fade-out yet: with a non-negative now, the fade term in draw
        // exceeds 1 and is clamped to 1.
        this.fadeStart = Long.MAX_VALUE;
        this.startTime = 0;
        this.width = 0f;
        this.height = 0f;
        this.font = font;
        this.glyphs = glyphs;
        int index = 0;
        while(index < this.glyphs.length) {
            this.width += font.getWidth(this.glyphs[index]);
            ++index;
        }

        // The height comes from the first glyph, so an empty glyph array throws here.
        this.height = font.getHeight(this.glyphs[0]);
    }

    public final float getWidth() {
        return this.width;
    }

    public final void setFadeStart(long fadeStart) {
        this.fadeStart = fadeStart;
    }

    public final void start(long startTime, int delay) {
        this.startTime = startTime;
        this.fadeStart = Long.MAX_VALUE;
        this.delay = delay;
    }

    public final void draw(GL10 gl, long now, int screenWidth, int screenHeight, float scale) {
        // After setFadeStart, fade falls from 1 to 0 over 1000 ms; once it turns negative, nothing
        // is drawn.
        float fade = Math.min(1f, 1f - (now - this.fadeStart) / 1000f);
        // Centered horizontally; each glyph appears 250 ms after the previous one.
        int x = ((int)((screenWidth - this.width * scale) / 2f));
        if(fade >= 0) {
            int index = 0;
            while(true) {
                if(index >= this.glyphs.length) {
                    break;
                }

                // For example, glyph 2 with delay 0 has appear run from 0 to 1 between
                // startTime+500 and +1500, then settle run from 0 to 1 between +1500 and +2300.
                float appear = (now - (this.startTime + (index * 0xFA + this.delay))) / 1000f;
                float settle = (now - (this.startTime + (index * 0xFA + 0x3E8 + this.delay))) / 800f;
                if(appear >= 0) {
                    // The sqrt makes alpha rise quickly. The second scale shrinks from 3.5 to 1 as
                    // appear grows, while the first scale grows from 0.05 to 1 as settle rises.
                    appear = ((float)Math.sqrt(Math.min(1f, appear)));
                    settle = Math.max(0f, settle);
                    settle = Math.min(1f, settle);
                    gl.glColor4f(1f, 0.7f, 0.2f, 0.8f * appear * fade);
                    this.font.draw(gl, x + (this.font.getWidth(this.glyphs[index]) * scale / 2f), screenHeight - screenHeight / 4, (settle * 0.95f + 0.05f) * scale, (2.5f * (1f - appear) + 1f) * scale, TextAlign.CENTER, this.glyphs[index]);
                }

                // x advances even for glyphs not yet visible, so every glyph lands at its final
                // position.
                x = ((int)(x + this.font.getWidth(this.glyphs[index]) * scale));
                ++index;
            }
        }

    }
}
