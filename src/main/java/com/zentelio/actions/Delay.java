/*
 * Waits for a duration, then drives an optional wrapped action with the same delta on each tick.
 * It is done once the wait has passed and the wrapped action, if there is one, is also done.
 * Instances come from a pool through $.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/** An action that delays for some time before running another action. */
public class Delay extends Action {
	static final ActionResetingPool<Delay> pool = new ActionResetingPool<Delay>(
			4, 100) {
		@Override
		protected Delay newObject() {
			return new Delay();
		}
	};

	protected float duration, taken;
	protected Action action;
	protected DrawableObject target;

	static public Delay $(Action action, float duration) {
		Delay delay = pool.obtain();
		delay.duration = duration;
		delay.action = action;
		return delay;
	}

	static public Delay $(float duration) {
		Delay delay = pool.obtain();
		delay.duration = duration;
		delay.action = null;
		return delay;
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public void setTarget(DrawableObject obj) {
		if (action != null)
			action.setTarget(obj);

		target = obj;
		// Only the wait is reset here; the wrapped action's own setTarget resets its state.
		taken = 0.0f;
	}
	
	public void act(float delta) {
		taken += delta;
		if (taken > duration) {
			// The listener is cleared after it fires, so calls on later ticks past the duration do
			// nothing more.
			callActionCompletedListener();
			if (action != null) {
				action.act(delta);
				if (action.isDone())
					action.callActionCompletedListener();
			}
		}
	}

	@Override
	public boolean isDone() {
		if (action != null) {
			// The check is strict: with duration 1 and ticks of 0.5, taken reaches 0.5, 1.0 and
			// then 1.5, so the wait ends only on the third tick.
			return taken > duration && action.isDone();
		} else {
			return taken > duration;
		}

	}

	@Override
	public void finish() {
		pool.free(this);
		if (action != null) {
			action.finish();
		}
		super.finish();
	}

	@Override
	public Action copy() {
		if (action != null) {
			return Delay.$(action.copy(), duration);
		} else {
			return Delay.$(duration);
		}
	}

	@Override
	public DrawableObject getTarget() {
		return target;
	}
}
