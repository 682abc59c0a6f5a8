/*
 * Wraps java.lang.Math in float, converting degrees to radians on the way in and back to degrees
 * out of atan2.
 */
package com.privalor.basket.math;

/**
 * Float math with angles in degrees.
 */
public final class MathUtil {
	/**
	 * Multiplying by it converts degrees to radians and dividing converts back; 90 * TO_RAD is
	 * about 1.5708.
	 */
	private static final float TO_RAD = (float) (Math.PI / 180);

	public static float sin(float degree) {
		return (float) Math.sin(degree * TO_RAD);
	}

	public static float cos(float degree) {
		return (float) Math.cos(degree * TO_RAD);
	}

	public static float tan(float degree) {
		return (float) Math.tan(degree * TO_RAD);
	}

	/**
	 * Degrees in (-180, 180].
	 */
	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x) / TO_RAD;
	}

	public static float sqrt(float a) {
		return (float) Math.sqrt(a);
	}
}
