/*
 * Mutable per-particle state, kept in a fixed pool and rewritten in place by emitters and the
 * renderer's update.
 */
package com.fenrelio.glu.particle;

import com.fenrelio.glu.GLVector;

/**
 * Holds the attributes for a single particle.
 */
public final class Particle
{   
    public int color;
    public int life;
    public int size;
    public boolean hasAcceleration;
    public boolean spawnsTrail;
    
    public GLVector
        position = new GLVector(),
        velocity = new GLVector(),
        acceleration = new GLVector();

    public Particle()
    {
        // A non-positive life marks the slot as free for emitters to fill.
        life = -1;
    }
}
