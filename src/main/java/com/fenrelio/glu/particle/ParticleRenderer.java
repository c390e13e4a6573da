package com.fenrelio.glu.particle;

import com.fenrelio.glu.GLVector;
import com.fenrelio.speedx.util.IntBufferHolder;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renderers particles using OpenGL and manges particle emitters.
 */
public final class ParticleRenderer
{
    /**
     * Decides which byte of a packed color int holds alpha; see withAlpha.
     */
    private static final boolean littleEndian = ByteOrder.LITTLE_ENDIAN == ByteOrder.nativeOrder();
    
    /**
     * The attenuation used to scale particles with distance.
     */
    private static final float defaultAttenuation[] = { 0.05f, 1, 0 };
    
    private IntBufferHolder
        positionBuffer,
        sizeBuffer,
        colorBuffer;

    private Particle[] particles;
    private int vertexCount;
    private int textureId;
    
    private GLVector gravity;
    private List emitters = new ArrayList(), recycled = new ArrayList();
    
    private boolean
        trailsEnabled = true,
        pointSpritesEnabled = true,
        pointSizeEnabled = true;
    
    /**
     * Under the OpenGL ES point parameters, size is divided by sqrt(a + b*d + c*d*d). With these
     * values, a point 10 units away is drawn at about 1/3.17 of its size.
     */
    private float[] attenuation = defaultAttenuation;
    private GLVector tempVector = new GLVector();

    /**
     * Create a new ParticleRenderer with a default capacity.
     */
    public ParticleRenderer()
    {
        this( 200 );
    }

    /**
     * Create a new ParticleRenderer with the given particle capacity.
     */
    public ParticleRenderer( int capacity )
    {
        // Every slot is preallocated and reused. A slot with life <= 0 is free.
        particles = new Particle[capacity];
        for ( int i = 0; i < capacity; i++ )
        {
            particles[i] = new Particle();
        }
        
        // Positions take three ints (x, y, z) per vertex. Sizes and colors take one int each.
        positionBuffer = new IntBufferHolder( 3 * capacity * 6 );
        sizeBuffer = new IntBufferHolder( capacity * 6 );
        colorBuffer = new IntBufferHolder( capacity * 6 );
    }
    
    /**
     * Call at the beginning of the frame to update the particle emitters and
     * particles simulations.
     * @param deltaTime The amount of time in seconds that has passed since the
     *                  last call to this method.
     */
    public final void update( float deltaTime )
    {
        Particle[] particles = this.particles;
        int count = particles.length;
        
        // Truncated to whole milliseconds, so a 0.0166 s frame ages particles by 16.
        int deltaMillis = (int)( deltaTime * 1000 );
        // Dead slots keep counting down too, so their life only moves further below zero.
        for ( int i = count - 1; i >= 0; i-- )
        {
            particles[i].life -= deltaMillis;
        }

        int position = 0;
        int[]
            positionArray = positionBuffer.array,
            sizeArray = sizeBuffer.array,
            colorArray = colorBuffer.array;
        
        GLVector tempVector = this.tempVector;
        // The vertex buffers are rebuilt only in this case. Otherwise the last uploaded vertices
        // are drawn again.
        if ( recycled.isEmpty() && gravity == null )
        {
            int colorIndex = 0;
            for ( int i = count - 1; i >= 0; i-- )
            {
                Particle particle = particles[i];
                if ( particle.life <= 0 )
                {
                    continue;
                }

                // Update particle positions with their velocities.
                GLVector pos = particle.position;
                GLVector.mul( deltaTime, particle.velocity, tempVector );
                GLVector.add( pos, tempVector, pos );
                if ( particle.hasAcceleration )
                {
                    GLVector.mul( deltaTime, particle.acceleration, tempVector );
                    GLVector.add(
                        particle.velocity,
                        tempVector,
                        particle.velocity );
                }

                // Fade out older particles.
                int alpha = particle.life * 256 >> 10;
                // Alpha is life * 256 / 1024, so particles fade over their last 1024 ms. 500 ms
                // left gives 125; 1024 ms or more gives 255 after the clamp.
                if ( alpha > 255 )
                {
                    alpha = 255;
                }
                int color = withAlpha( particle.color, alpha );

                // Set position, size, and color. This emits the particle, including
                // the particle trail, if necessary. 
                int x = (int)( pos.x * 65536.0f );
                int y = (int)( pos.y * 65536.0f );
                int z = (int)( pos.z * 65536.0f );
                // Positions are stored as 16.16 fixed point for GL_FIXED, so 1.5 becomes 98304.
                positionArray[position++] = x;
                positionArray[position++] = y;
                positionArray[position++] = z;
                sizeArray[colorIndex] = particle.size;
                colorArray[colorIndex++] = color;
                
                if ( particle.spawnsTrail && trailsEnabled )
                {
                    // Each trailed particle writes 1 + 5 vertices into the buffers.
                    final int TRAIL_COUNT = 5;
                    
                    // Spacing of the trail points, derived from the particle size.
                    double sizeAtOne = 655.36 * ( Math.sqrt( 1.0 + particle.size / 65536.0 ) - 1.0 );
                    
                    // Calculate the change to apply to the trail positions in each step.
                    GLVector.mul( (float)( sizeAtOne / TRAIL_COUNT ), particle.velocity, tempVector );
                    // The step is velocity * sizeAtOne / 5, with sizeAtOne = 655.36 * (sqrt(1 +
                    // size) - 1) for size in units. A size of 1.0 gives about 271.45, so the step
                    // is about 54.3 times the velocity.
                    int
                        vx = (int)tempVector.x,
                        vy = (int)tempVector.y,
                        vz = (int)tempVector.z;
                    int size = particle.size;
                    for ( int j = 0; j < TRAIL_COUNT; j++ )
                    {
                        positionArray[position++] = x - vx;
                        positionArray[position++] = y - vy;
                        positionArray[position++] = z - vz;

                        // Each trail point shrinks by 1/32 and fades by 1/16 of the previous one.
                        // Size 65536 becomes 63488, and alpha 255 becomes 240.
                        size -= size >> 5;
                        alpha -= alpha >> 4;

                        sizeArray[colorIndex] = size;
                        colorArray[colorIndex++] = withAlpha( particle.color, alpha );

                        // Offsets double each step, so the trail points sit 1, 2, 4, 8 and 16
                        // steps behind the head.
                        vx += vx;
                        vy += vy;
                        vz += vz;
                    }
                }
            }
            
            // Only the used prefix is uploaded. vertexCount tells draw() how many points to read.
            positionBuffer.upload( position );
            sizeBuffer.upload( colorIndex );
            colorBuffer.upload( colorIndex );
            vertexCount = colorIndex;
        }
        
        int index = 0;
        // Walks backwards so that removing emitter i does not shift emitters not yet visited.
        for ( int i = emitters.size() - 1; i >= 0; i-- )
        {
            ParticleEmitter emitter = (ParticleEmitter)emitters.get( i );
            
            if ( emitter.update( deltaTime ) )
            {
                // The scan index is shared across emitters. Each emitter fills free slots, found
                // after the slot the previous emitter took, while emit() says it has more.
                for ( ; index < count; index++ )
                {
                    if ( particles[index].life <= 0 )
                    {
                        if ( emitter.emit( particles[index] ) )
                            continue;
                        index = index + 1;
                        break;
                    }
                }
            }
            
            // Checked after emitting, so a dying emitter still fills its last particle.
            if ( !emitter.isAlive() )
            {
                emitters.remove( emitter );
            }
        }
        
    }

    /**
     * Call to render the particles using OpenGL.
     */
    public final void draw( GL11 gl )
    {
        // Nothing has been uploaded yet, or reset() cleared the count.
        if ( vertexCount <= 0 )
        {
            return;
        }
        
        if ( pointSpritesEnabled )
        {
            gl.glEnable( GL11.GL_POINT_SPRITE_OES );
        }
        
        if ( pointSizeEnabled )
        {
            // Distance attenuation, with drawn sizes clamped to 1..128 pixels.
            gl.glPointParameterfv( GL11.GL_POINT_DISTANCE_ATTENUATION, attenuation, 0 );
            gl.glPointParameterf( GL11.GL_POINT_SIZE_MIN, 1 );
            gl.glPointParameterf( GL11.GL_POINT_SIZE_MAX, 128 );
        }

        gl.glEnable( GL10.GL_TEXTURE_2D );
        // Texture coordinates are replaced across each point, so the whole texture covers the
        // sprite.
        gl.glTexEnvi( GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_TRUE );
        gl.glBindTexture( GL10.GL_TEXTURE_2D, textureId );
        
        gl.glEnable( GL11.GL_BLEND );
        // Additive blending with depth writes off, so overlapping particles brighten each other
        // regardless of draw order.
        gl.glDepthMask( false );
        gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );

        gl.glEnableClientState( GL11.GL_VERTEX_ARRAY );
        // Resets the current color. Per-vertex colors come from the color array.
        gl.glColor4f( 1, 1, 1, 1 );
        if ( pointSizeEnabled )
        {
            gl.glEnableClientState( GL11.GL_POINT_SIZE_ARRAY_OES );
        }
        gl.glEnableClientState( GL11.GL_COLOR_ARRAY );

        gl.glVertexPointer( 3, GL11.GL_FIXED, 0, positionBuffer.buffer );
        if ( pointSizeEnabled )
        {
            gl.glPointSizePointerOES( GL11.GL_FIXED, 0, sizeBuffer.buffer );
        }
        // Four unsigned bytes per color, read from each int in memory order. withAlpha puts alpha
        // in the fourth byte.
        gl.glColorPointer( 4, GL11.GL_UNSIGNED_BYTE, 0, colorBuffer.buffer );
        gl.glDrawArrays( GL11.GL_POINTS, 0, vertexCount );

        // Only the point sprite, size and color arrays are turned off again. Texturing, blending,
        // the vertex array and the disabled depth mask remain as set here.
        if ( pointSizeEnabled )
        {
            gl.glDisableClientState( GL11.GL_POINT_SIZE_ARRAY_OES );
        }
        gl.glDisableClientState( GL11.GL_COLOR_ARRAY );
        
        gl.glTexEnvi( GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL10.GL_FALSE );
        gl.glDisable( GL11.GL_POINT_SPRITE_OES );
    }
    
    /**
     * Clears out all emitters and particles.
     */
    public final void reset()
    {
        emitters.clear();
        recycled.clear();
        
        Particle[] particles = this.particles;
        for ( int i = particles.length - 1; i >= 0; i-- )
        {
            // -1 marks every slot free.
            particles[i].life = -1;
        }
        
        // Stops draw() from showing the last uploaded vertices.
        vertexCount = 0;
    }

    /**
     * Add the given emitter if it hasn't already been added.
     */
    public final void addEmitter( ParticleEmitter emitter )
    {
        if ( emitter == null )
        {
            throw new IllegalArgumentException( "null emiter" );
        }
        
        // Duplicates, as judged by contains(), are ignored.
        if ( !emitters.contains( emitter ) )
        {
            emitters.add( emitter );
        }
    }
    
    /**
     * Removes the given emitter; its particles live on.
     */
    public final void remove( ParticleEmitter emitter )
    {
        emitters.remove( emitter );
    }

    /**
     * Removes all emitters.  Doesn't kill currently allocated particles.
     */
    public final void clearEmitters()
    {
        // Existing particles keep aging and drawing.
        emitters.clear();
    }
    
    
    /**
     * Sets the texture to use to show particle points.
     */
    public final void setTextureId( int id )
    {
        textureId = id;
    }
    
    /**
     * Use to turn on or off the particle trails.
     */
    public final void setTrailsEnabled( boolean enabled )
    {
        trailsEnabled = enabled;
    }
    
    /**
     * Use to turn on or off drawing the particles as point sprites.
     */
    public final void setPointSpritesEnabled( boolean enabled )
    {
        pointSpritesEnabled = enabled;
    }
    
    /**
     * Use to turn on or off the sizing of particles.
     */
    public final void setPointSizeEnabled( boolean enabled )
    {
        pointSizeEnabled = enabled;
    }

    /**
     * GL reads colors as R, G, B, A bytes in memory. Alpha is therefore the high byte of a
     * little-endian int and the low byte otherwise, and it must be 0..255.
     */
    private static int withAlpha( int color, int alpha )
    {
        return littleEndian
            ? (color & 0x00FFFFFF) | (alpha << 24) 
            : (color & 0xFFFFFF00) | alpha;
    }

}
