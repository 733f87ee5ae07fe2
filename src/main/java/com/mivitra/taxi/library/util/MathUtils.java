/*
 * Angle helpers for float values. The conversions use Math's double versions and cast the result
 * back to float.
 */
package com.mivitra.taxi.library.util;

public class MathUtils {

    private static final float TWO_PI = (float) (2 * Math.PI);

    public static float degreesToRadians(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    public static float radiansToDegrees(float radians) {
        return (float) Math.toDegrees(radians);
    }

    /**
     * Brings an angle into [0, 2π), e.g. -π/2 becomes 3π/2.
     */
    public static float normalizeRadians(float radians) {
        // Java's % keeps the sign of the dividend, so -π/2 % 2π is still -π/2, and the step below
        // adds 2π.
        radians %= TWO_PI;
        if (radians < 0) {
            radians += TWO_PI;
        }
        return radians;
    }
}
