package com.zentelio.actions;

import java.util.ArrayList;

/** Pool of actions; obtain() hands out reset objects, free() keeps at most max of them. */
public abstract class ActionResetingPool<T extends Action> {
	private final ArrayList<T> freeObjects;
	private final int max;

	public ActionResetingPool(int initialCapacity, int max) {
		freeObjects = new ArrayList<T>(initialCapacity);
		this.max = max;
	}

	protected abstract T newObject();

	public T obtain() {
		T obj = freeObjects.isEmpty() ? newObject() : freeObjects.remove(freeObjects.size() - 1);
		obj.reset();
		return obj;
	}

	public void free(T obj) {
		if (freeObjects.size() < max)
			freeObjects.add(obj);
	}
}
