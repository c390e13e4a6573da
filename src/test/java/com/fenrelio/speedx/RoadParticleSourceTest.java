/*
 * Runs the game activity under Robolectric and checks that a road particle source whose row has
 * scrolled behind the renderer's first segment leaves the particle system's emitter list on the
 * next update. The surviving sources must keep their order. The dying source is tried first, in
 * the middle and last of a three-source list. The list is read through ParticleRenderer's private
 * emitters field.
 */
package com.fenrelio.speedx;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.fenrelio.glu.particle.ParticleRenderer;
import com.fenrelio.glu.particle.Vector2;
import com.fenrelio.testing.GLTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GLTestRunner.class)
public class RoadParticleSourceTest {
    private ActivityController<GameActivity> controller;

    /**
     * The GL view is detached from its parent before the activity goes through pause, stop and
     * destroy.
     */
    @After
    public void stop() {
        GameActivity activity = controller.get();
        ((ViewGroup) activity.glView.getParent()).removeView(activity.glView);
        controller.pause().stop().destroy();
    }

    /**
     * Registers a source whose row alone decides whether it survives; the two vectors are the same
     * for every source.
     */
    private static RoadParticleSource source(SpeedxRenderer renderer, int row) {
        RoadParticleSource source = new RoadParticleSource(renderer, new Vector2(20, 40), new Vector2(0.5f, 1.5f));
        source.row = row;
        renderer.particleSystem.addEmitter(source);
        return source;
    }

    @Test
    public void sourceScrolledPastIsRemovedAndLiveOnesStay() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        SpeedxRenderer renderer = controller.get().renderer;
        ParticleRenderer particles = renderer.particleSystem;
        Field emitters = ParticleRenderer.class.getDeclaredField("emitters");
        emitters.setAccessible(true);

        // The dying source in each place of the list: first, middle, last.
        for (int dying = 0; dying < 3; dying++) {
            // Clears the previous pass's emitters, so each pass holds only the three sources it
            // adds.
            particles.reset();
            renderer.firstSegment = 10;
            RoadParticleSource[] sources = new RoadParticleSource[3];
            for (int i = 0; i < 3; i++)
                sources[i] = source(renderer, i == dying ? 9 : 60 + i);

            particles.update(0.02f);

            RoadParticleSource[] live = new RoadParticleSource[2];
            for (int i = 0, j = 0; i < 3; i++)
                if (i != dying)
                    live[j++] = sources[i];
            // Compared as lists, so both which sources survive and their order must match.
            assertEquals(Arrays.asList(live), emitters.get(particles));
        }
    }
}
