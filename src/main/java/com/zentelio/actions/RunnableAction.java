/*
 * Wraps a Runnable as a pooled action that runs it on the first call to act and reports done from
 * then on; targets are ignored.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

public class RunnableAction extends Action {
	private static final ActionResetingPool<RunnableAction> pool = new ActionResetingPool<RunnableAction>(
			4, 100) {
		@Override
		protected RunnableAction newObject() {
			return new RunnableAction();
		}
	};

	private Runnable runnable;
	private boolean ran;

	@Override
	public void act(float delta) {
		if (ran)
			return;

		// A null runnable still marks the action as run, so the action completes on its first
		// tick.
		if (runnable != null)
			runnable.run();
		ran = true;
	}

	static public RunnableAction $(Runnable runnable) {
		RunnableAction ra = pool.obtain();
		ra.runnable = runnable;
		ra.ran = false;
		return ra;
	}

	@Override
	public void finish() {
		super.finish();
		RunnableAction.pool.free(this);
	}
	
	@Override
	public Action copy() {
		// The copy shares the same Runnable instance.
		return RunnableAction.$(runnable);
	}

	@Override
	public boolean isDone() {
		return ran;
	}

	@Override
	public void setTarget(DrawableObject obj) {
	}

	@Override
	public DrawableObject getTarget() {
		return null;
	}
}
