/*
 * Moves a target in a straight line from its position at setTarget to (x, y) over duration, with
 * optional easing. Instances come from a pool that keeps up to 100 free ones, and finish returns
 * them to it.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

public class MoveTo extends AnimationAction {
	private static final ActionResetingPool<MoveTo> pool = new ActionResetingPool<MoveTo>(
			4, 100) {
		@Override
		protected MoveTo newObject() {
			return new MoveTo();
		}
	};

	protected float x, y;
	protected float startX, startY;

	static public MoveTo $(float x, float y, float duration) {
		MoveTo moveTo = pool.obtain();
		moveTo.x = x;
		moveTo.y = y;
		moveTo.duration = duration;
		moveTo.invDuration = 1.0f / duration;
		return moveTo;
	}

	@Override
	public void setTarget(DrawableObject obj) {
		target = obj;
		startX = obj.x;
		startY = obj.y;
		taken = 0;
		done = false;
	}

	@Override
	public void act(float delta) {
		float a = createInterpolatedAlpha(delta);
		// On the last step the exact destination is set, so rounding in the blend cannot leave it
		// short.
		if (done) {
			target.setPosition(x, y);
		} else {
			// E.g. start 10, target 50 and eased a 0.25 give 10 + 40 * 0.25 = 20.
			target.setPosition(startX + (x - startX) * a, startY + (y - startY) * a);
		}
	}

	public void finish() {
		super.finish();
		MoveTo.pool.free(this);
	}

	@Override
	public Action copy() {
		MoveTo obj = MoveTo.$(x, y, duration);
		if (interpolator != null) {
			obj.setInterpolator(interpolator.copy());
		}
		return obj;
	}
}
