/*
 * A particle emitter pinned to one cell of the renderer's road vertex grid. While the cell's row
 * is in the visible window, update turns elapsed time into a count of particles due and rebuilds
 * the cell's origin, two edge vectors and normal from roadVertices. emit relies on those values,
 * filling one particle near the cell per call and consuming one from the count. isAlive removes
 * the source from the renderer's particle system once firstSegment moves past its row.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;
import com.fenrelio.glu.particle.Particle;
import com.fenrelio.glu.particle.ParticleEmitter;
import com.fenrelio.glu.particle.Vector2;

import java.util.Random;

/**
 * Emits particles from one road grid cell, identified by row and column, while
 * it is on screen.
 */
public final class RoadParticleSource implements ParticleEmitter {
    int row;
    int column;
    /**
     * Particles still owed for this frame; update sets it and emit counts it down.
     */
    int emitCount;
    float phase;
    boolean enabled;
    private float spawnTimer;
    private SpeedxRenderer renderer;
    private GLVector origin;
    private GLVector tangent;
    private GLVector side;
    private GLVector normal;
    private GLVector scratch;
    private Random random;
    private float spawnRate;
    private Vector2 sizeDist;
    private Vector2 lifeDist;

    public RoadParticleSource(
        SpeedxRenderer renderer, Vector2 sizeDist, Vector2 lifeDist) {
        super();
        this.renderer = renderer;
        this.origin = new GLVector();
        this.tangent = new GLVector();
        this.side = new GLVector();
        this.normal = new GLVector();
        this.scratch = new GLVector();
        this.random = new Random();
        this.spawnRate = 120f;
        this.sizeDist = sizeDist;
        this.lifeDist = lifeDist;
    }

    @Override
    public final boolean update(float delta) {
        // Only emit while the row lies inside the 40 visible rows of the road.
        if(this.row >= this.renderer.firstSegment && this.row < this.renderer.firstSegment + 40 - 1) {
            this.spawnTimer += delta;
            // Leftover time carries over: at a rate of 120, a delta of 0.02 gives 2.4, so 2
            // particles are due and 0.02-2/120 ≈ 0.0033 is kept.
            this.emitCount = ((int)(this.spawnTimer * this.spawnRate));
            this.spawnTimer -= this.emitCount / this.spawnRate;
            this.phase += delta * 6f;
            // Vertices take three ints each, with 13 per row, so a row spans 39 ints; vertex+3 is
            // the next vertex in the same row and vertex+42 is the one after it in the next row.
            int vertex = (this.row - this.renderer.firstSegment) * 3 * 13 + this.column * 3;
            SpeedxRenderer.segmentPoint(this.renderer, vertex, vertex + 3, this.tangent);
            SpeedxRenderer.segmentPoint(this.renderer, vertex + 39 + 3, vertex + 3, this.side);
            GLVector.normalizedCross(this.tangent, this.side, this.normal);
            int[] vertices = this.renderer.roadVertices;
            // The road vertices are stored as fixed-point ints and converted back to float here.
            this.origin.x = GLUtil.toFloat(vertices[vertex + 3]);
            this.origin.y = GLUtil.toFloat(vertices[vertex + 3 + 1]);
            this.origin.z = GLUtil.toFloat(vertices[vertex + 3 + 2]);
            return this.emitCount > 0;
        }

        this.emitCount = 0;
        return false;
    }

    @Override
    public final boolean emit(Particle particle) {
        // The post-decrement tests the old value, so a count of 1 fills one particle and leaves 0.
        if(this.emitCount-- > 0) {
            GLVector tangent = this.tangent;
            GLVector side = this.side;
            GLVector scratch = this.scratch;
            GLVector position = particle.position;
            position.set(this.origin);
            // Adds up to ±0.3 of each edge vector as jitter around the point halfway along both
            // edges.
            GLVector.mul((0.6f * this.random.nextFloat()) + -0.3f, tangent, scratch);
            GLVector.add(scratch, position, position);
            GLVector.mul((0.6f * this.random.nextFloat()) + -0.3f, side, scratch);
            GLVector.add(scratch, position, position);
            GLVector.mul(0.5f, tangent, scratch);
            GLVector.add(scratch, position, position);
            GLVector.mul(0.5f, side, scratch);
            GLVector.add(scratch, position, position);
            GLVector.mul(0.3f + 0.5f * this.random.nextFloat(), this.normal, particle.velocity);
            GLVector.mul(0.05f + 0.2f * this.random.nextFloat(), this.normal, particle.acceleration);
            particle.color = SpeedxRenderer.particleColors[this.random.nextInt(SpeedxRenderer.particleColors.length)];
            particle.life = ((int)(1000f * this.lifeDist.nextValue(this.random)));
            particle.size = GLUtil.toFixed(this.sizeDist.nextValue(this.random));
            particle.spawnsTrail = true;
            particle.hasAcceleration = true;
        }

        // True while emitCount has more, so the caller asks again until it is used up.
        return this.emitCount > 0;
    }

    @Override
    public final boolean isAlive() {
        // Rows not yet reached stay alive but idle; only falling behind firstSegment removes the
        // source, as a side effect of this query.
        boolean alive = this.row < this.renderer.firstSegment ? false : true;
        if(!alive) {
            this.renderer.particleSystem.remove(this);
        }

        return alive;
    }
}
