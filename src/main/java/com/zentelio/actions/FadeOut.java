/*
 * Pooled fade-out: $ takes one from the pool with a duration, setTarget records the start alpha
 * and restarts the clock, act scales it down, and finish frees it.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/** Fades the target's alpha from its value when the action starts to 0. */
public class FadeOut extends AnimationAction {
	private static final ActionResetingPool<FadeOut> pool = new ActionResetingPool<FadeOut>(
			4, 100) {
		@Override
		protected FadeOut newObject() {
			return new FadeOut();
		}
	};

	protected float startAlpha;

	static public FadeOut $(float duration) {
		FadeOut action = pool.obtain();
		action.duration = duration;
		action.invDuration = 1.0f / duration;
		return action;
	}

	@Override
	public void setTarget(DrawableObject obj) {
		target = obj;
		startAlpha = obj.alpha;
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		float a = createInterpolatedAlpha(delta);
		// Scales rather than subtracts: start 0.8 with eased a 0.25 gives 0.6, and reaches 0 at a
		// = 1.
		target.setAlpha(startAlpha * (1 - a));
	}

	public void finish() {
		super.finish();
		FadeOut.pool.free(this);
	}

	@Override
	public Action copy() {
		// The copy gets its own interpolator copy and no target.
		FadeOut obj = FadeOut.$(duration);
		if (interpolator != null) {
			obj.setInterpolator(interpolator.copy());
		}
		return obj;
	}
}
