/*
 * Mutable holder pairing an int code with a string label.
 */
package com.fenrelio.speedx;

final class IntStringPair {
    int code;
    String label;

    public IntStringPair(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
