package com.zentelio.actions;

import com.privalor.basket.DrawableObject;

/** Runs its actions one after another; each gets the target when it becomes current. */
public class Sequence extends CompositeAction {
	static final ActionResetingPool<Sequence> pool = new ActionResetingPool<Sequence>(
			4, 100) {
		@Override
		protected Sequence newObject() {
			return new Sequence();
		}
	};

	protected int currAction = 0;
	protected DrawableObject target = null;

	static public Sequence $(Action... actions) {
		Sequence sequence = pool.obtain();
		sequence.actions.clear();
		for (int i = 0, n = actions.length; i < n; i++)
			sequence.actions.add(actions[i]);
		sequence.currAction = 0;
		return sequence;
	}

	@Override
	public void setTarget(DrawableObject obj) {
		target = obj;
		currAction = 0;
		if (actions.size() > 0)
			actions.get(0).setTarget(obj);
	}

	/**
	 * Only the current action gets delta. When it is done it is finished and the next one is
	 * given the target; after the last one the listener fires once.
	 */
	public void act(float delta) {
		if (currAction >= actions.size())
			return;

		Action action = actions.get(currAction);
		action.act(delta);
		if (action.isDone()) {
			action.finish();
			currAction++;
			if (currAction < actions.size())
				actions.get(currAction).setTarget(target);
			else
				callActionCompletedListener();
		}
	}

	public boolean isDone() {
		return currAction >= actions.size();
	}

	public void finish() {
		pool.free(this);
		super.finish();
	}

	public Action copy() {
		Sequence sequence = pool.obtain();
		sequence.actions.clear();
		for (int i = 0, n = actions.size(); i < n; i++)
			sequence.actions.add(actions.get(i).copy());
		sequence.currAction = 0;
		return sequence;
	}

	@Override
	public DrawableObject getTarget() {
		return target;
	}
}
