/*
 * Eases progress with a decelerating power curve; copy() makes a fresh one with the same factor.
 */
package com.zentelio.actions.interpolator;

/** Starts fast and slows down: 1 - (1 - t)^(2 * factor). */
public class DecelerateInterpolator implements Interpolator {
	private float factor;

	static public DecelerateInterpolator $(float factor) {
		DecelerateInterpolator interpolator = new DecelerateInterpolator();
		interpolator.factor = factor;
		return interpolator;
	}

	@Override
	public float getInterpolation(float t) {
		// Factor 1 gives 1 - (1 - t)^2, so t 0.5 yields 0.75.
		return 1.0f - (float) Math.pow(1.0f - t, 2 * factor);
	}

	@Override
	public Interpolator copy() {
		return $(factor);
	}
}
