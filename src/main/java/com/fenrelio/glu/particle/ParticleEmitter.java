package com.fenrelio.glu.particle;

/**
 * A class that emits particles.
 */
public interface ParticleEmitter
{
    /**
     * This is called every update. Return true to indicate that emit() should be called
     * at least once.
     * @param deltaTime The time in seconds since last call.
     * @return True if there are particles to be emitted.
     */
    public boolean update( float deltaTime );

    /**
     * Each call to this is responsible for filling in one particle.
     * @param particle The particle that this should initialize.
     * @return True if there are more particles to initialize.
     */
    public boolean emit( Particle particle );

    /**
     * @return True as long as this emitter is "alive"; after that, it is removed.
     */
    public boolean isAlive();
}
