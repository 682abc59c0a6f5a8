/*
 * Pooled fade action: $ takes one from the pool, setTarget records the start alpha and restarts
 * the clock, act blends toward 1, and finish returns it to the pool.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/** Fades the target's alpha from its value when the action starts to 1. */
public class FadeIn extends AnimationAction {
	private static final ActionResetingPool<FadeIn> pool = new ActionResetingPool<FadeIn>(
			4, 100) {
		@Override
		protected FadeIn newObject() {
			return new FadeIn();
		}
	};

	protected float startAlpha;

	static public FadeIn $(float duration) {
		FadeIn action = pool.obtain();
		action.duration = duration;
		// Stored as a reciprocal so progress is a multiply, e.g. duration 0.5 gives 2.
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
		// E.g. start 0.2 with eased a 0.5 gives 0.2 + 0.8 * 0.5 = 0.6.
		target.setAlpha(startAlpha + (1 - startAlpha) * a);
	}

	public void finish() {
		super.finish();
		FadeIn.pool.free(this);
	}

	@Override
	public Action copy() {
		// The copy has no target, so setTarget must come before act.
		FadeIn obj = FadeIn.$(duration);
		if (interpolator != null) {
			obj.setInterpolator(interpolator.copy());
		}
		return obj;
	}
}
