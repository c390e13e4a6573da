/*
 * Tests GLSurfaceView with a renderer that records each callback as a string in a thread-safe
 * list. The GL thread writes to the list while the test thread polls it. The tests check the
 * callback order across pause and resume, that a queued event runs while no frame is due, and that
 * the EGL semaphore permit comes back once after detach. A last test shadows GLUtils to record
 * each mipmap level uploaded for a non-square bitmap.
 */
package com.fenrelio.glu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.view.ViewGroup;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.testing.Host;
import com.fenrelio.testing.GLTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(GLTestRunner.class)
public class GLSurfaceViewTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private GLSurfaceView view;

    private final GLRenderer renderer = new GLRenderer() {
        // Records whether the GL_EXTENSIONS string contains OES_point_size_array, so the expected
        // entry reads "created true".
        public void onSurfaceCreated(GL10 gl) { calls.add("created " + gl.glGetString(GL10.GL_EXTENSIONS).contains("OES_point_size_array")); }
        public void onSurfaceLost() { calls.add("lost"); }
        public void onSurfaceAcquired() { calls.add("acquired"); }
        public void onSurfaceChanged(GL10 gl, int width, int height) { calls.add("changed " + width + "x" + height); }
        public void onDrawFrame(GL10 gl) {
            // Repeated frames collapse into a single "draw" entry, which keeps the list positions
            // that the assertions index predictable.
            if (!calls.get(calls.size() - 1).equals("draw")) {
                calls.add("draw");
            }
        }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GLSurfaceView(activity);
        activity.setContentView(view);
        view.setRenderer(renderer);
        Host.showSurface(view);
    }

    @After
    public void tearDown() {
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        // Draining and then releasing leaves exactly one permit, whatever a test took or returned,
        // so the next test starts from the same semaphore state.
        GLSurfaceView.eglSemaphore.drainPermits();
        GLSurfaceView.eglSemaphore.release();
    }

    private void waitFor(int count) throws InterruptedException {
        // Polls for at most 500 × 10 ms = 5 s and returns quietly on timeout, so a missing
        // callback shows up as a failed assertion.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void drawsThenPauseAndResumeLoseAndRegainTheContext() throws Exception {
        waitFor(3);
        assertEquals(List.of("created true", "changed 480x320", "draw"), calls.subList(0, 3));
        view.onPause();
        waitFor(4);
        view.onResume();
        waitFor(8);
        assertTrue(calls.toString(), calls.size() >= 8);
        // After index 2, pausing adds "lost" at index 3, and resuming adds the acquire and a full
        // surface setup again.
        assertEquals(List.of("lost", "acquired", "created true", "changed 480x320", "draw"), calls.subList(3, 8));
    }

    @Test
    public void eventQueuedWhileNoFrameIsDueRunsAtOnce() throws Exception {
        waitFor(3);
        view.setRenderMode(0);
        // Gives the GL thread time to settle into waiting before the event is queued, so the event
        // must wake it.
        Thread.sleep(200);
        CountDownLatch ran = new CountDownLatch(1);
        view.queueEvent(ran::countDown);
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void viewLeavingTheWindowWhilePausedReturnsTheEglPermitOnce() throws Exception {
        waitFor(3);
        view.onPause();
        waitFor(4);
        assertEquals("lost", calls.get(3));
        ((ViewGroup) view.getParent()).removeView(view);
        // The permit was returned when the pause lost the surface; detaching afterwards must not
        // release a second one.
        assertEquals(1, GLSurfaceView.eglSemaphore.availablePermits());
    }

    /** Records each mipmap level that GLUtils uploads. */
    @Implements(GLUtils.class)
    public static class MipLevels {
        static final List<String> uploaded = new ArrayList<>();

        @Implementation
        protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
            uploaded.add(level + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    @Config(shadows = MipLevels.class)
    public void nonSquareTextureGetsEveryMipmapLevelDownTo1x1() {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, m, args) -> null);
        GLUtil.uploadBitmapTexture(gl, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888));
        // Each level halves both sides and stops at 1: 8x4 gives 4x2, then 2x1, then 1x1, where
        // the height stays 1.
        assertEquals(List.of("0:8x4", "1:4x2", "2:2x1", "3:1x1"), MipLevels.uploaded);
    }
}
