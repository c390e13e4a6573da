package com.fenrelio.speedx;

import com.fenrelio.glu.GLVector;

/**
 * Two vectors kept together and changed in place: a control point and its tangent.
 */
final class VectorPair {
    final GLVector first = new GLVector();
    final GLVector second = new GLVector();
}
