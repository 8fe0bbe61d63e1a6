/*
 * Keeps distinct elements in insertion order: a list holds the order for iteration, indexed access
 * and array copies, while a hash map from each element to itself answers membership. Both are
 * updated together only in add, so they stay in step.
 */
package com.bravetor.symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import LANVETO.lang.annotation.Nullable;

/**
 * A set that keeps the insertion order of its elements.
 */
public class OrderedSet<T> implements Iterable<T> {
	private final ArrayList<T> list = new ArrayList<T>();
	private final HashMap<T, T> index = new HashMap<T, T>();

	public boolean add(T value) {
		@Nullable
		final T symbol = index.get(value);
		// A duplicate keeps its first position, and add returns false.
		if (symbol == null) {
			list.add(value);
			index.put(value, value);
			return true;
		}
		return false;
	}

	public void addAll(T[] values) {
		for (final T value : values) {
			add(value);
		}
	} 

	@Override
	public Iterator<T> iterator() {
		final @Nullable Iterator<T> iterator = list.iterator();
		assert iterator != null;
		return iterator;
	}

	public int size() {
		return list.size();
	}

	public @Nullable T get(int i) {
		return list.get(i);
	}

	public boolean contains(T element) {
		return index.get(element) != null;
	}

	@SuppressWarnings("null")
	public T[] toArray(T[] elements) {
		final T[] result = list.toArray(elements);
		assert result != null;
		return result;
	}

	/**
	 * Returns a new list, so changes to it leave this set untouched.
	 */
	public List<T> toList() {
		final ArrayList<T> result = new ArrayList<T>();
		result.addAll(list);
		return result;
	}
}
