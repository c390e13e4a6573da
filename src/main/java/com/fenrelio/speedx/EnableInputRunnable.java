/*
 * Gives the renderer's surface view focus and attaches the renderer's single input listener to it
 * for both touch and key events.
 */
package com.fenrelio.speedx;

final class EnableInputRunnable implements Runnable {
    
    private SpeedxRenderer renderer;
    
    EnableInputRunnable(SpeedxRenderer r) {
        this.renderer = r;
    }
    
    @Override
    public void run() {
        // Focus is needed for key events to reach the view's key listener.
        renderer.surfaceView.requestFocus();
        renderer.surfaceView.setOnTouchListener(renderer.inputListener);
        renderer.surfaceView.setOnKeyListener(renderer.inputListener);
    }
    
}
