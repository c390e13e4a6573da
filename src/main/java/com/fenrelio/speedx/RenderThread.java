/*
 * Runs the world update on its own thread in lock step with other threads: each cycle waits at the
 * start barrier, calls updateWorld, then waits at the end barrier. An interrupt or a broken
 * barrier ends the loop and so the thread.
 */
package com.fenrelio.speedx;

import java.util.concurrent.BrokenBarrierException;

final class RenderThread extends Thread {
    
    private SpeedxRenderer renderer;
    
    RenderThread(SpeedxRenderer renderer) {
        this.renderer = renderer;
    }
    
    @Override
    public void run() {
        while (true) {
            try {
                renderer.startBarrier.await();
                renderer.updateWorld();
                renderer.endBarrier.await();
            } catch (InterruptedException e) {
                break;
            } catch (BrokenBarrierException e) {
                break;
            }
        }
    }
    
}
