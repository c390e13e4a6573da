package com.fenrelio.glu.view;

/**
 * A GLRenderer that is also told when each frame has been drawn.
 * <p>
 * You must specify a renderer. See GLSurfaceView for details.
 */
public interface Renderer extends GLRenderer
{
    /**
     * Called on the rendering thread after onDrawFrame, before the buffers
     * are swapped.
     */
    void onFrameComplete();
}
