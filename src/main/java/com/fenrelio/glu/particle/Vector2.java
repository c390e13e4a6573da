package com.fenrelio.glu.particle;

import java.util.Random;

/**
 * A vector with only two components.  Use this to specify a range.
 */
public final class Vector2
{
    private float min, max;
    
    public Vector2( float min, float max )
    {
        this.min = min;
        this.max = max;
    }
    
    /**
     * Uniform in [min, max). If min exceeds max, the range simply runs the other way.
     */
    public final float nextValue( Random random )
    {
        return random.nextFloat() * ( max - min ) + min;
    }
}
