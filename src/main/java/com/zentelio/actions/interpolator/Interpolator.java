package com.zentelio.actions.interpolator;

public interface Interpolator {
	/** Maps progress t in 0..1 to eased progress; 0 maps to 0 and 1 to 1. */
	public float getInterpolation(float t);

	public Interpolator copy();
}
