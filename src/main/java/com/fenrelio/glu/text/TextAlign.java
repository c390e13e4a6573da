package com.fenrelio.glu.text;

/**
 * Where a string is anchored on x; it is always centred vertically on y.
 */
public enum TextAlign {
    CENTER, CENTER_LEFT, CENTER_RIGHT
}
