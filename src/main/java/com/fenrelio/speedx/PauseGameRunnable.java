/*
 * Puts the renderer into PAUSE, suspends touch handling and swaps the pause touch listener onto
 * the surface view.
 */
package com.fenrelio.speedx;

final class PauseGameRunnable implements Runnable {
    
    private SpeedxRenderer renderer;
    
    PauseGameRunnable(SpeedxRenderer r) {
        this.renderer = r;
    }
    
    @Override
    public void run() {
        renderer.state = GameState.PAUSE;
        renderer.suspendTouch();
        renderer.surfaceView.setOnTouchListener(renderer.pauseTouchListener);
    }
    
}
