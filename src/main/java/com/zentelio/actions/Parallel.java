/*
 * Runs several actions side by side on one target. Each action is ticked until it reports done and
 * is then finished once, tracked by the finished flags. The finished array is reused across pooled
 * instances and only ever grown, so it can be longer than the action list.
 */
package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

public class Parallel extends CompositeAction {
	static final ActionResetingPool<Parallel> pool = new ActionResetingPool<Parallel>(
			4, 100) {
		@Override
		protected Parallel newObject() {
			return new Parallel();
		}
	};

	/**
	 * Indexed like actions; an entry is true once that action's finish has been called.
	 */
	protected boolean[] finished;
	protected DrawableObject target = null;

	static public Parallel $(Action... actions) {
		Parallel parallel = pool.obtain();
		parallel.actions.clear();
		if (parallel.finished == null
				|| parallel.finished.length < actions.length) {
			// Reallocated only when the pooled array is too short; a pooled array of 4 serves a
			// 3-action group, with only its first 3 entries cleared.
			parallel.finished = new boolean[actions.length];
		}

		for (int i = 0, n = actions.length; i < n; i++)
			parallel.finished[i] = false;

		for (int i = 0, n = actions.length; i < n; i++)
			parallel.actions.add(actions[i]);

		return parallel;
	}

	@Override
	public void setTarget(DrawableObject obj) {
		target = obj;
		int i = 0, n = actions.size();
		while (i < n) {
			actions.get(i).setTarget(obj);
			i++;
		}
	}

	public void act(float delta) {
		int i = 0, n = actions.size();
		boolean allActionFinished = true;
		while (i < n) {
			Action action = actions.get(i);

			// Actions that are not done get the delta; actions that are done are finished here
			// exactly once.
			if (!action.isDone()) {
				allActionFinished = false;
				action.act(delta);
			} else if (!finished[i]) {
				action.finish();
				finished[i] |= true;
				allActionFinished &= finished[i];
			}

			i++;
		}

		// Fires on a tick where no action still needed ticking, then the listener is cleared, so
		// later ticks do not fire it again.
		if (allActionFinished)
			callActionCompletedListener();
	}

	public boolean isDone() {
		int i = 0, n = actions.size();
		while (i < n) {
			if (!actions.get(i).isDone())
				return false;
			i++;
		}
		return true;
	}

	public void finish() {
		pool.free(this);

		int i = 0, n = actions.size();
		while (i < n) {
			// Actions already finished during act are skipped.
			if (!finished[i]) {
				actions.get(i).finish();
			}

			i++;
		}
		super.finish();
	}

	public Action copy() {
		Parallel parallel = pool.obtain();
		parallel.actions.clear();
		if (parallel.finished == null
				|| parallel.finished.length < actions.size()) {
			parallel.finished = new boolean[actions.size()];
		}

		for (int i = 0, n = actions.size(); i < n; i++)
			parallel.finished[i] = false;

		for (int i = 0, n = actions.size(); i < n; i++)
			parallel.actions.add(actions.get(i).copy());

		return parallel;
	}

	@Override
	public DrawableObject getTarget() {
		return target;
	}
}
