/*
 * Sets the renderer back to IN_PROGRESS; listeners and touch handling are left as they are.
 */
package com.fenrelio.speedx;

final class ResumeGameRunnable implements Runnable {
    
    private SpeedxRenderer renderer;
    
    ResumeGameRunnable(SpeedxRenderer r) {
        this.renderer = r;
    }
    
    @Override
    public void run() {
        renderer.state = GameState.IN_PROGRESS;
    }
    
}
