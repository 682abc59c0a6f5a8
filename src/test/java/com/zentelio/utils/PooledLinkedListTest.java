/*
 * Tests the list's iter/next/remove cursor: remove deletes the element that next last returned,
 * and a remove after clear leaves new elements alone.
 */
package com.zentelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PooledLinkedListTest {
	/**
	 * Joins every element in order, calling next until it returns null.
	 */
	private static String all(PooledLinkedList<String> list) {
		StringBuilder sb = new StringBuilder();
		String s;
		list.iter();
		while ((s = list.next()) != null)
			sb.append(s);
		return sb.toString();
	}

	@Test
	public void removeDropsTheLastReturnedElement() {
		PooledLinkedList<String> list = new PooledLinkedList<String>(2);
		list.add("a");
		list.add("b");
		list.add("c");
		list.iter();
		list.next();
		list.remove();
		list.next();
		list.next();
		list.remove();
		// The first next gives a, which is removed; then b and c, and c is removed, leaving b.
		assertEquals("b", all(list));
		list.add("d");
		list.add("e");
		// The test expects d and e to follow b.
		assertEquals("bde", all(list));
	}

	@Test
	public void clearAndAddDuringIterationThenRemoveIsHarmless() {
		PooledLinkedList<String> list = new PooledLinkedList<String>(10);
		list.add("a");
		list.add("b");
		list.iter();
		list.next();
		list.clear();
		list.add("x");
		list.remove();
		assertNull(list.next());
		assertEquals("x", all(list));
	}
}
