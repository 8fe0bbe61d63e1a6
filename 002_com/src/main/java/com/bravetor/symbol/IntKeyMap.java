package com.bravetor.symbol;

import LANVETO.lang.annotation.Nullable;

/**
 * A map that associates values with int keys.
 */
public class IntKeyMap<V> {

	/**
	 * index maps each key to a slot of values. Slot 0 always stays empty, so the 0 that
	 * SortedIntTable returns for a missing key reads back as null.
	 */
	protected final SortedIntTable index;
	private Object[] values;

	/**
	 * @see #IntKeyMap(int)
	 */
	public IntKeyMap() {
		this(0);
	}

	/**
	 * Creates an empty data structure.
	 *
	 * @param capacity
	 *            initial capacity of the structure (number of elements it can contain
	 *            before having to grow)
	 */
	public IntKeyMap(int capacity) {
		this.index = new SortedIntTable(capacity);
		this.values = newValues();
	}

	private Object[] newValues() {
		return new Object[1 + index.capacity];
	}

	/**
	 * Retrieves an element if it exists, null otherwise
	 *
	 * @param element
	 *            element we seek
	 *
	 * @return the symbol in the table, either the same instance as the element
	 *         searched or null
	 */
	@SuppressWarnings("unchecked")
	public @Nullable V get(int element) {
		// A missing key gives slot 0, which is always null.
		int index2 = index.get(element);
		assert index2 < index.count + 1;
		return (V) values[index2];
	}

	@SuppressWarnings("unchecked")
	public @Nullable V put(int key, V value) {
		final int old = index.get(key);
		if (old == 0) {
			// Slots 1..count are in use, so the next free one is count + 1. For example, with 3
			// entries the new value goes to slot 4.
			final int nextIndex2 = index.count + 1;
			if (nextIndex2 == values.length) {
				final Object[] values2 = values;
				// The array grows with room for capacity more entries beyond the one being added.
				values = new Object[1 + nextIndex2 + index.capacity];
				System.arraycopy(values2, 0, values, 0, nextIndex2);
			}
			values[nextIndex2] = value;
			index.put(key, nextIndex2);
			return null;
		} else {
			final Object oldValue = values[old];
			values[old] = value;
			return (V) oldValue;
		}
	}

	public int size() {
		return index.size();
	}

	public boolean isEmpty() {
		return index.isEmpty();
	}

	public boolean containsKey(int key) {
		return index.containsKey(key);
	}

	public boolean containsValue(int value) {
		for (int i = 1; i <= index.count; i++) {
			if (Integer.valueOf(value).equals(values[i])) {
				return true;
			}
		}
		return false;
	}

	public Object remove(int key) {

		// countBefore has to be read before index.remove lowers count.
		final int countBefore = index.count;
		// old is the slot of the removed value, or 0 when the key was absent.
		int old = index.remove(key);
		if (old == 0) {
			return null;
		}
		assert old <= countBefore;
		final Object oldValue = values[old];

		// shifting elements of values
		System.arraycopy(values, old + 1, values, old, countBefore - old);

		// shifting indexes to keep them consistent with values
		for (int i = index.count, isup = i + i; i < isup; i++) {
			// count is now countBefore - 1, so positions count..2*count-1 hold the stored slot
			// numbers. Every slot above old moved down by one.
			if (index.table[i] > old) {
				index.table[i]--;
			}
		}

		// shrinking values when too much space is unused
		final int newSize = countBefore;
		// Slots 0..countBefore-1 are still in use after the shift, so countBefore elements are
		// exactly enough.
		if (newSize < values.length - index.capacity) {
			final Object[] values2 = values;
			values = new Object[newSize];
			System.arraycopy(values2, 0, values, 0, newSize);
		}
		return oldValue;
	}

	public void clear() {
		index.clear();
		values = newValues();
	}
}
