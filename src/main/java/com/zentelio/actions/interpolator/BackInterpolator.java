package com.zentelio.actions.interpolator;

/**
 * Back easing: mode 0 pulls back before starting (ease in), any other mode overshoots the end
 * and settles back (ease out). A larger tension means a larger swing.
 */
public class BackInterpolator implements Interpolator {
	private int mode;
	private float tension;

	static public BackInterpolator $(int mode, float tension) {
		BackInterpolator interpolator = new BackInterpolator();
		interpolator.mode = mode;
		interpolator.tension = tension;
		return interpolator;
	}

	@Override
	public float getInterpolation(float t) {
		if (mode == 0)
			return t * t * ((tension + 1) * t - tension);
		t -= 1;
		return t * t * ((tension + 1) * t + tension) + 1;
	}

	@Override
	public Interpolator copy() {
		return $(mode, tension);
	}
}
