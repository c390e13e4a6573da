/*
 * Generates an endless, randomly turning 3D path and walks along it in steps of fixed
 * straight-line length. Eight control points hold positions and tangents, each tangent being half
 * the difference of its neighbours, and each span between two points is a cubic Hermite curve. A
 * global parameter equals offset plus a local index into this window. When advance passes local 5,
 * the window slides by one point, a new random point is appended and offset grows, so parameters
 * already handed out stay valid.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.GLUtil;
import com.fenrelio.glu.GLVector;

import java.util.Random;

public final class SplinePath {
    private VectorPair[] controlPoints;
    private boolean straight;
    /**
     * The target chord length between samples, which also scales the distance between control
     * points.
     */
    private float spacing;
    /**
     * Global parameter of controlPoints[0]; it rises by one each time the window slides.
     */
    private float offset;
    /**
     * Global parameter of the last returned sample, where the next advance starts.
     */
    private float lastParam;
    private GLVector scratch;
    private GLVector pointScratch;
    private Matrix4 rotation;
    private Random random;

    public SplinePath(float spacing, boolean straight) {
        super();
        this.controlPoints = new VectorPair[8];
        this.straight = false;
        this.offset = 0f;
        this.lastParam = 1f;
        this.scratch = new GLVector();
        this.pointScratch = new GLVector();
        this.rotation = new Matrix4();
        this.random = new Random();
        this.spacing = spacing;
        this.straight = straight;
        // The starting rotation uses two random angles within ±1.0471976 radians; addControlPoint
        // may keep reusing it.
        this.rotation.setRotation(1.0471976f * (2f * this.random.nextFloat() - 1f),
                                  1.0471976f * (2f * this.random.nextFloat() - 1f));
        for(int i = 0; i < this.controlPoints.length; ++i) {
            this.controlPoints[i] = new VectorPair();
        }

        // The first four points sit on the z axis, 10 spacings apart, so the path starts straight;
        // the rest come from addControlPoint.
        this.controlPoints[0].first.x = 0f;
        this.controlPoints[0].first.y = 0f;
        this.controlPoints[0].first.z = 0f;
        this.controlPoints[1].first.x = 0f;
        this.controlPoints[1].first.y = 0f;
        this.controlPoints[1].first.z = 10f * this.spacing;
        this.controlPoints[2].first.x = 0f;
        this.controlPoints[2].first.y = 0f;
        this.controlPoints[2].first.z = 20f * this.spacing;
        this.controlPoints[3].first.x = 0f;
        this.controlPoints[3].first.y = 0f;
        this.controlPoints[3].first.z = 30f * this.spacing;
        for(int i = 4; i < this.controlPoints.length; ++i) {
            this.addControlPoint(i);
        }

        // A tangent needs both neighbours, so only indices 1 to 6 get one here.
        for(int i = 1; i < this.controlPoints.length - 1; ++i) {
            this.computeTangent(i, this.controlPoints[i].second);
        }

    }

    public final void getEndPoint(GLVector position, GLVector direction) {
        // Parameter 1 is control point 1 while offset is zero; later advance calls continue from
        // here.
        this.evaluateAt(1f, position, direction);
        this.lastParam = 1f;
    }

    public final void advance(GLVector position, GLVector direction) {
        float prevDistSq = 0f;
        float prevParam = this.lastParam;
        float spacing = this.spacing;
        float spacingSq = spacing * spacing;
        GLVector start = this.positionAt(prevParam, this.scratch);
        float param = prevParam;
        float distSq;
        float dx;
        float dy;
        float dz;
        // Step along the curve until the chord from the last point reaches the spacing.
        for(distSq = 0f; distSq < spacingSq; distSq = dz * dz + (dx * dx + dy * dy)) {
            // The loop steps the parameter by 0.01 and measures the chord from start until its
            // square reaches spacing squared. distSq starts at 0, so it runs at least once. It
            // needs its own scratch vector because start must survive every iteration.
            float next = 0.01f + param;
            GLVector point = this.positionAt(next, this.pointScratch);
            dx = point.x - start.x;
            dy = point.y - start.y;
            dz = point.z - start.z;
            prevParam = param;
            param = next;
            prevDistSq = distSq;
        }

        float prevDist = ((float)Math.sqrt(prevDistSq));
        // Interpolates between the last two steps by distance: with spacing 1 and chords 0.9 and
        // 1.2, the ratio is 1/3, so target lies a third of a step past prevParam.
        float target = GLUtil.clampedLerp(prevParam, param, (spacing - prevDist) / (((float)Math.sqrt(distSq)) - prevDist));
        this.evaluateAt(target, position, direction);
        this.lastParam = target;
        // Slides the window once the sample is more than 5 segments past controlPoints[0].
        if(target - this.offset > this.controlPoints.length - 3f) {
            int count = this.controlPoints.length;
            int i = 1;
            while(true) {
                if(i >= count) {
                    break;
                }

                // Copies each point's position and tangent down one slot, so the VectorPair
                // objects themselves stay in place.
                VectorPair previous = this.controlPoints[i - 1];
                VectorPair current = this.controlPoints[i];
                GLVector previousFirst = previous.first;
                GLVector currentFirst = current.first;
                previousFirst.x = currentFirst.x;
                previousFirst.y = currentFirst.y;
                previousFirst.z = currentFirst.z;
                GLVector previousSecond = previous.second;
                GLVector currentSecond = current.second;
                previousSecond.x = currentSecond.x;
                previousSecond.y = currentSecond.y;
                previousSecond.z = currentSecond.z;
                ++i;
            }

            this.offset += 1f;
            // The new last point is built from the two before it, and the second-to-last tangent
            // is recomputed because its next neighbour just changed.
            this.addControlPoint(this.controlPoints.length - 1);
            this.computeTangent(this.controlPoints.length - 2,
                                this.controlPoints[this.controlPoints.length - 2].second);
        }

    }

    private void evaluateAt(float param, GLVector position, GLVector direction) {
        // The integer part of the local parameter picks the segment, and the fraction t blends its
        // two end points.
        float local = param - this.offset;
        int index = ((int)local);
        float t = local - index;
        float s = 1f - t;
        float s2 = s * s;
        float t2 = t * t;
        float twoT = 2f * t;
        float threeT2 = 3f * t2;
        // These are the Hermite basis weights; at t=0.5, h00=h01=0.5 and h10=-h11=0.125.
        float h00 = (1f + twoT) * s2;
        float h10 = s2 * t;
        float h01 = (3f - twoT) * t2;
        float h11 = -t2 * s;
        // The derivatives of the basis weights give the curve tangent, which is then normalized
        // into direction.
        float d00 = s * (-6f * t);
        float d10 = threeT2 - t * 4f + 1f;
        float d01 = -d00;
        float d11 = threeT2 - twoT;
        VectorPair current = this.controlPoints[index];
        GLVector p0 = current.first;
        GLVector m0 = current.second;
        VectorPair next = this.controlPoints[index + 1];
        GLVector p1 = next.first;
        GLVector m1 = next.second;
        position.x = p0.x * h00 + m0.x * h10 + p1.x * h01 + m1.x * h11;
        position.y = p0.y * h00 + m0.y * h10 + p1.y * h01 + m1.y * h11;
        position.z = p0.z * h00 + m0.z * h10 + p1.z * h01 + m1.z * h11;
        float dx = p0.x * d00 + m0.x * d10 + p1.x * d01 + m1.x * d11;
        float dy = p0.y * d00 + m0.y * d10 + p1.y * d01 + m1.y * d11;
        float dz = p0.z * d00 + m0.z * d10 + p1.z * d01 + m1.z * d11;
        float scale = GLUtil.inverseSqrt(dx * dx + dy * dy + dz * dz);
        direction.x = dx * scale;
        direction.y = dy * scale;
        direction.z = dz * scale;
    }

    /**
     * Uses the same position formula as evaluateAt without the derivative, writing into the
     * caller's vector and returning it.
     */
    private GLVector positionAt(float param, GLVector result) {
        int index = ((int)(param - this.offset));
        float t = param - index - this.offset;
        float s = 1f - t;
        float s2 = s * s;
        float t2 = t * t;
        float twoT = 2f * t;
        float h00 = (1f + twoT) * s2;
        float h10 = t * s2;
        float h01 = (3f - twoT) * t2;
        float h11 = s * -t2;
        VectorPair current = this.controlPoints[index];
        GLVector p0 = current.first;
        GLVector m0 = current.second;
        VectorPair next = this.controlPoints[index + 1];
        GLVector p1 = next.first;
        GLVector m1 = next.second;
        result.x = p0.x * h00 + m0.x * h10 + p1.x * h01 + m1.x * h11;
        result.y = p0.y * h00 + m0.y * h10 + p1.y * h01 + m1.y * h11;
        result.z = p0.z * h00 + m0.z * h10 + p1.z * h01 + m1.z * h11;
        return result;
    }

    private void addControlPoint(int index) {
        float roll = this.random.nextFloat();
        // The segment is 10 to 20 spacings long, and the turn limit grows with it from 0.698 to
        // about 1.047 radians.
        float length = 10f * roll + 10f;
        float maxAngle = roll * 1.0471976f / 3f + 0.69813174f;
        // A straight path forces an identity rotation, so new points continue straight.
        if(this.straight) {
            Matrix4 rotation = this.rotation;
            rotation.m00 = 1f;
            rotation.m01 = 0f;
            rotation.m02 = 0f;
            rotation.m03 = 0f;
            rotation.m10 = 0f;
            rotation.m11 = 1f;
            rotation.m12 = 0f;
            rotation.m13 = 0f;
            rotation.m20 = 0f;
            rotation.m21 = 0f;
            rotation.m22 = 1f;
            rotation.m23 = 0f;
            rotation.m30 = 0f;
            rotation.m31 = 0f;
            rotation.m32 = 0f;
            rotation.m33 = 1f;
        }
        else if(this.random.nextBoolean()) {
            // This branch is taken only half the time; otherwise the previous rotation is reused,
            // so the path keeps curving the same way.
            this.rotation
               .setRotation((this.random.nextFloat() * 2f - 1f) * maxAngle,
                          maxAngle * (this.random.nextFloat() * 2f - 1f));
        }

        // The new point continues from the last one along the direction from the point before it,
        // turned by the rotation, so index must be at least 2.
        GLVector beforeLast = this.controlPoints[index - 2].first;
        GLVector last = this.controlPoints[index - 1].first;
        GLVector heading = this.scratch;
        float dx = last.x - beforeLast.x;
        float dy = last.y - beforeLast.y;
        float dz = last.z - beforeLast.z;
        float scale = GLUtil.inverseSqrt(dx * dx + dy * dy + dz * dz);
        heading.x = dx * scale;
        heading.y = dy * scale;
        heading.z = dz * scale;
        GLVector point = this.rotation.transform(heading, this.controlPoints[index].first);
        point.x = point.x * length * this.spacing + last.x;
        point.y = point.y * length * this.spacing + last.y;
        point.z = point.z * length * this.spacing + last.z;
        // A point equal to the previous one, which zero spacing would produce, is rejected with an
        // exception.
        if(point.x == last.x && point.y == last.y && point.z == last.z) {
            throw new RuntimeException();
        }
    }

    private GLVector computeTangent(int index, GLVector result) {
        GLVector previous = this.controlPoints[index - 1].first;
        GLVector next = this.controlPoints[index + 1].first;
        // The tangent is half the difference of the neighbours: points at z=0 and z=20 give a
        // tangent of 10 along z.
        result.x = (next.x - previous.x) * 0.5f;
        result.y = (next.y - previous.y) * 0.5f;
        result.z = (next.z - previous.z) * 0.5f;
        return result;
    }
}
