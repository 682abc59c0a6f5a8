/*
 * Base of timed actions: subclasses set duration and invDuration and reset taken and done in
 * setTarget. Each act call then turns its delta into eased progress through
 * createInterpolatedAlpha.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;
import com.zentelio.actions.interpolator.Interpolator;

public abstract class AnimationAction extends Action {
	protected float duration, invDuration, taken;
	protected DrawableObject target;
	protected boolean done;
	protected Interpolator interpolator;

	public AnimationAction setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		return this;
	}

	/** Advances taken by delta and returns the eased progress 0..1; reaching duration sets done. */
	protected float createInterpolatedAlpha(float delta) {
		taken += delta;
		// Clamping keeps an overshooting frame at exactly 1, e.g. duration 1 and taken 1.2 give 1.
		if (taken >= duration) {
			taken = duration;
			done = true;
			return 1;
		}
		float t = taken * invDuration;
		return interpolator == null ? t : interpolator.getInterpolation(t);
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public DrawableObject getTarget() {
		return target;
	}

	@Override
	public void reset() {
		super.reset();
		// Clears the easing, so an action reused through obtain() starts linear.
		interpolator = null;
	}
}
