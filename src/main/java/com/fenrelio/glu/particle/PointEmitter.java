package com.fenrelio.glu.particle;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.util.Random;

/**
 * This ParticleEmitter emits particle from a single point of origin at a set
 * limit of particle per second, using the given ranges to pick diverse values for each
 * particle.
 */
public final class PointEmitter implements ParticleEmitter
{
    private GLVector origin;
    private int color;
    private float emitRate;
    private Vector2 speedRange, sizeRange, lifeRange;
    
    private float emitAccumulator;  // Any leftover emission time.
    private int emitCount;          // The number of particles to emit.
    
    private Random random = new Random();
    
    /**
     * Creates a PointEmitter.
     */
    public PointEmitter(
        GLVector origin,    // The point to emit from.
        int color,          // The particle colors for each particle.
        Vector2 speedRange, // The range of speeds.
        Vector2 sizeRange,  // The range of sizes.
        Vector2 lifeRange ) // The range of lifetimes.
    {
        this.origin = origin;
        this.color = color;
        this.speedRange = speedRange;
        this.sizeRange = sizeRange;
        this.lifeRange = lifeRange;
        
        // Fixed at 30 particles per second. Nothing in this class changes it.
        emitRate = 30;
    }

    /* (non-Javadoc)
     * @see com.fenrelio.glu.particle.ParticleEmitter#update(float)
     */
    public final boolean update( float deltaTime )
    {
        // Leftover time carries over, so fractional emissions are not lost. At 30 per second, a
        // 0.05 s frame gives 1.5: one particle is emitted and about 0.0167 s is kept.
        emitAccumulator += deltaTime;
        emitCount = (int)( emitAccumulator * emitRate );
        emitAccumulator -= emitCount / emitRate;

        return emitCount > 0;
    }

    /* (non-Javadoc)
     * @see com.fenrelio.glu.particle.ParticleEmitter#emit(com.fenrelio.glu.particle.Particle)
     */
    public final boolean emit( Particle p )
    {
        // Each call uses up one of the counts set by update(). Calls beyond that leave the
        // particle untouched.
        if ( emitCount-- > 0 )
        {
            GLVector velocity = p.velocity;
            // Rejection sampling inside the unit sphere gives directions with no bias toward the
            // cube's corners.
            do
            {
                velocity.set(
                    -1 + 2 * random.nextFloat(),
                    -1 + 2 * random.nextFloat(),
                    -1 + 2 * random.nextFloat() );
            } while ( velocity.length() > 1 );
            GLVector.normalize( velocity );
            GLVector.mul(
                speedRange.nextValue( random ),
                velocity,
                velocity );

            p.position.set( origin );
            p.color = color;
            // Seconds from the range become the milliseconds that Particle.life counts down in.
            p.life = (int)( 1000 * lifeRange.nextValue( random ) );
            p.size = GLUtil.toFixed( sizeRange.nextValue( random ) );
            p.hasAcceleration = false;
            p.spawnsTrail = true;
        }
        return emitCount > 0;
    }

    /* (non-Javadoc)
     * @see com.fenrelio.glu.particle.ParticleEmitter#isAlive()
     */
    public final boolean isAlive()
    {
        // Never dies, so it stays registered until the renderer's reset() or clearEmitters().
        return true;
    }

    /**
     * Resets the origin to another point.
     */
    public final void setOrigin( GLVector origin )
    {
        // Keeps the reference, so later changes to that vector move the emission point.
        this.origin = origin;
    }
}
