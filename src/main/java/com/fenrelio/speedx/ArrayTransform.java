/*
 * Contract for an operation applied to a float array of vertices.
 */
package com.fenrelio.speedx;

interface ArrayTransform {
    void applyTransform(float[] vertices);
}
