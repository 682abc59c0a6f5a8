/*
 * Tweens a drawable's color from a start RGBA to an end RGBA over a duration, using pooled
 * instances handed out by $. Each channel is stored as a start plus a delta, so act computes start
 * + delta * a from the interpolated fraction. finish runs the listener and then returns the
 * instance to the pool.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

public class ColorAction extends AnimationAction {
	private static final ActionResetingPool<ColorAction> pool = new ActionResetingPool<ColorAction>(
			4, 100) {
		@Override
		protected ColorAction newObject() {
			return new ColorAction();

		}
	};

	protected float startR = 0;
	protected float deltaR = 0;

	protected float startG = 0;
	protected float deltaG = 0;

	protected float startB = 0;
	protected float deltaB = 0;

	protected float startA = 0;
	protected float deltaA = 0;

	static public ColorAction $(float startR, float startG, float startB,
			float startA, float endR, float endG, float endB, float endA,
			float duration) {
		ColorAction colorAction = pool.obtain();
		colorAction.startR = startR;
		colorAction.startG = startG;
		colorAction.startB = startB;
		colorAction.startA = startA;
		colorAction.deltaR = endR - startR;
		colorAction.deltaG = endG - startG;
		colorAction.deltaB = endB - startB;
		colorAction.deltaA = endA - startA;

		colorAction.duration = duration;
		// A zero duration gives an infinite inverse under float division rather than an exception.
		colorAction.invDuration = 1.0f / duration;

		return colorAction;
	}

	@Override
	public void setTarget(DrawableObject obj) {
		target = obj;

		// Setting a target applies the start color at once and resets progress, so a reused
		// instance runs again from the beginning.
		target.setColor(startR, startG, startB, startA);
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		float a = createInterpolatedAlpha(delta);

		// When done, the end color is set directly from start plus delta instead of through a.
		if (done) {
			target.setColor(startR + deltaR, startG + deltaG, startB + deltaB,
					startA + deltaA);
		} else {
			target.setColor(startR + deltaR * a, startG + deltaG * a, startB
					+ deltaB * a, startA + deltaA * a);
		}
	}

	public void finish() {
		super.finish();
		ColorAction.pool.free(this);
	}

	@Override
	public Action copy() {
		ColorAction obj = ColorAction.$(startR, startG, startB, startA,
				startR + deltaR, startG + deltaG, startB + deltaB, startA
						+ deltaA, duration);

		if (interpolator != null) {
			obj.setInterpolator(interpolator.copy());
		}

		return obj;
	}
}
