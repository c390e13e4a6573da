/*
 * Pairs one menu label with its id: run reports the id to the menu view's listener when one is
 * set, and loadTexture renders the label into a texture through the text cache.
 */
package com.fenrelio.speedx;

import android.graphics.Paint;

import com.fenrelio.glu.text.TextBatch2;

import javax.microedition.khronos.opengles.GL10;

final class TextTextureTask implements Runnable {
    
    private MenuView menuView;
    private int id;
    private String text;
    
    /**
     * Zero until loadTexture stores the id returned by the cache.
     */
    int textureId;
    boolean visible;
    boolean dirty;
    long timestamp;
    boolean ready;
    
    public TextTextureTask(MenuView menuView, int id, String label) {
        this.menuView = menuView;
        this.id = id;
        this.text = label;
    }
    
    @Override
    public void run() {
        if (menuView.listener != null) {
            menuView.listener.onValue(id);
        }
    }
    
    public void loadTexture(GL10 gl, TextBatch2 cache, Paint paint) {
        // Each call loads the text again and overwrites textureId.
        textureId = cache.loadText(gl, text, paint);
    }
    
}
