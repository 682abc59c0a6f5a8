/*
 * Stores items in fixed-size arrays as a singly linked list threaded through next[], with freed
 * slots chained on a recycle list for push to reuse. Callers walk the list with first() and
 * next(), and pass the previous index to release so the link can be bypassed.
 */
package com.privalor.basket.util;

public class FastList<Type> {
	public static final int DEFAULT_FASTLIST_SIZE = 256;

	protected Object[] list;
	protected int[] next;

	int recycle = -1, first = -1, top = 0;
	int count = 0;

	public FastList() {
		this(DEFAULT_FASTLIST_SIZE);
	}

	public FastList(int size) {
		list = new Object[size];
		next = new int[size];
	}

	public int getCount() {
		return count;
	}

	public void clear() {
		for (int i = first; i != -1; i = next[i]) {
			list[i] = null;
		}
		first = -1;
		recycle = -1;
		top = 0;
		count = 0;
	}

	public int push(Type obj) {
		int i;
		if (recycle >= 0) {
			i = recycle;
			recycle = next[recycle];
		} else {
			i = top;
			top++;
		}
		list[i] = obj;
		// New entries are linked at the head, so iteration runs from newest to oldest.
		next[i] = first;
		first = i;
		count++;
		return i;
	}

	public int first() {
		return first;
	}

	public int next(int i) {
		return next[i];
	}

	public void release(int pre_i, int i) {
		if (i == first) {
			first = next[first];
		} else {
			list[i] = null;
			next[pre_i] = next[i];
		}
		next[i] = recycle;
		recycle = i;
		count--;
	}

	@SuppressWarnings("unchecked")
	public Type get(int i) {
		return (Type) list[i];
	}
}
