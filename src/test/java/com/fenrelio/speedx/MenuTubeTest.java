/*
 * Drives MenuScreen's private prune, advance and spawn steps through reflection for 60 frames and
 * checks after each frame that the pool of spawned obstacle rectangles and the tunnel's box mesh
 * agree in count and order. Every live obstacle must lie at or beyond the current segment offset.
 * The first and last of its 24 colour entries in the mesh must equal its bottom. Last, the tunnel
 * draws into a proxy GL10 that sums the index counts of its glDrawElements calls, which must total
 * 36 per obstacle.
 */
package com.fenrelio.speedx;

import static com.fenrelio.testing.Host.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.fenrelio.glu.text.TextBatch2;
import com.fenrelio.speedx.util.ObjectPool;
import com.fenrelio.testing.GLTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GLTestRunner.class)
public class MenuTubeTest {

    /**
     * Looks up a private MenuScreen method and makes it callable, so single steps can be run
     * without a frame loop.
     */
    static Method method(String name, Class<?>... types) throws Exception {
        Method method = MenuScreen.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method;
    }

    @Test
    public void tubeObstaclesStayInStepWhenAddedAndPruned() throws Exception {
        MenuScreen menu = new MenuScreen(null, null, null, new TextBatch2());
        ObjectPool spawns = (ObjectPool) field(menu, "eventPool");
        ObstacleDebris tunnel = (ObstacleDebris) field(menu, "tunnel");
        SpriteBatch boxes = (SpriteBatch) field(tunnel, "boxMesh");
        Method prune = method("pruneSpawns", int.class), advance = method("advanceTrack", int.class),
                spawn = method("spawnObstacles");

        // The frames of drawFrame at one segment a frame: prune, shift the window, spawn.
        for (int frame = 0; frame < 60; frame++) {
            // Frame 0 uses a step of 0, so it prunes at the starting offset and spawns without
            // moving; every later frame moves one segment.
            int step = frame == 0 ? 0 : 1;
            // Pruning gets the offset the window is about to reach, so obstacles that would fall
            // behind go before advanceTrack shifts it.
            prune.invoke(menu, (Integer) field(menu, "segmentOffset") + step);
            if (step > 0)
                advance.invoke(menu, step);
            spawn.invoke(menu);

            int offset = (Integer) field(menu, "segmentOffset");
            assertTrue(spawns.size() >= 4);
            // A prune that drops an obstacle from the pool but not from the mesh, or the other way
            // round, breaks this equality.
            assertEquals(spawns.size(), boxes.drawCount);
            for (int i = 0; i < spawns.size(); i++) {
                Rect obstacle = (Rect) spawns.getInUse(i);
                assertTrue(obstacle.top >= offset);
                // Obstacle i owns the colour block starting at i * 24, so matching its first and
                // last entry ties mesh block and pool entry to the same index.
                assertEquals(obstacle.bottom, boxes.colors[i * 24]);
                assertEquals(obstacle.bottom, boxes.colors[i * 24 + 23]);
            }
        }

        // A one-element array lets the lambda add to the count.
        int[] drawn = { 0 };
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, m, args) -> {
                    // The second argument of glDrawElements is the index count; every other GL
                    // call does nothing and returns null.
                    if (m.getName().equals("glDrawElements"))
                        drawn[0] += (Integer) args[1];
                    return null;
                });
        tunnel.draw(gl, 0L);
        assertEquals(spawns.size() * 36, drawn[0]);
    }
}
