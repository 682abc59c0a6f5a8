package com.zentelio.utils;

/**
 * FIFO list walked with iter()/next(); remove() drops the element last returned by next(). Nodes
 * are recycled up to maxPoolSize. clear() and add() may run during a walk: after clear() the walk
 * ends and remove() does nothing.
 */
public class PooledLinkedList<T> {
	static final class Item<T> {
		T payload;
		Item<T> prev, next;
	}

	private Item<T> head, tail;
	private Item<T> iter, curr;
	private Item<T> pool;
	private int poolSize = 0;
	private final int maxPoolSize;

	public PooledLinkedList(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void add(T object) {
		Item<T> item = pool;
		if (item == null) {
			item = new Item<T>();
		} else {
			pool = item.next;
			poolSize--;
		}
		item.payload = object;
		item.next = null;
		item.prev = tail;
		if (tail == null)
			head = item;
		else
			tail.next = item;
		tail = item;
	}

	public void iter() {
		iter = head;
		curr = null;
	}

	public T next() {
		curr = iter;
		if (curr == null)
			return null;
		iter = curr.next;
		return curr.payload;
	}

	public void remove() {
		if (curr == null)
			return;
		if (curr.prev == null)
			head = curr.next;
		else
			curr.prev.next = curr.next;
		if (curr.next == null)
			tail = curr.prev;
		else
			curr.next.prev = curr.prev;
		free(curr);
		curr = null;
	}

	public void clear() {
		while (head != null) {
			Item<T> next = head.next;
			free(head);
			head = next;
		}
		tail = null;
		iter = null;
		curr = null;
	}

	private void free(Item<T> item) {
		item.payload = null;
		item.prev = null;
		if (poolSize < maxPoolSize) {
			item.next = pool;
			pool = item;
			poolSize++;
		}
	}
}
