package com.bravetor.symbol;

import LANVETO.lang.annotation.Nullable;

/**
 * Data structure that maps Ints to Ints, optimized with a mechanism that allows
 * a decrease in the number of insertions and shifts.
 */
public class SortedIntTable {

	/** The array that contains both the keys and the elements. */
	protected int[] table;

	/** Number of elements in the structure. */
	protected int count;

	/** Space saved with cleaning (number of elements not shifted). */
	protected final int capacity;

	/**
	 * @see #SortedIntTable(int)
	 */
	public SortedIntTable() {
		this(0);
	}

	/**
	 * Creates an empty data structure.
	 *
	 * @param capacity
	 *            initial capacity of the structure (number of elements it can contain
	 *            before having to grow)
	 */
	public SortedIntTable(int capacity) {
		// Keys sit sorted in table[0..count) and their values in table[count..2*count), value i
		// belonging to key i. capacity is the slack added on every growth.
		this.table = new int[capacity];
		this.count = 0;
		this.capacity = capacity;
	}

	public SortedIntTable(SortedIntTable t) {
		// make a deep copy
		this.table = t.table.clone();
		this.count = t.count;
		this.capacity = t.capacity;
	}

	public void clear() {
		// throw away the array in favor of a new one
		table = new int[capacity];
		reset();
	}

	public void reset() {
		count = 0;
	}

	public Object clone() {
		return new SortedIntTable(this);
	}

	public boolean containsKey(int key) {
		return indexOf(table, count, key) != -1;
	}

	public boolean containsValue(int value) {
		final int[] _table = table;
		for (int len = count * 2, i = count - 1; ++i < len;) {
			if (_table[i] == value) {
				return true;
			}
		}
		return false;
	}

	public @SuppressWarnings("null") boolean equals(@Nullable Object obj) {
		if (obj == this) {
			return true;
		}

		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}

		final SortedIntTable comp = (SortedIntTable) obj;
		final int[] _table = table;
		final int len = count;
		if (comp.size() != len) {
			return false;
		}

		for (int key, i = -1; ++i < len;) {
			key = _table[i];
			if (!comp.containsKey(key)) {
				return false;
			}
			if (_table[count + i] != comp.get(key)) {
				return false;
			}
		}
		return true;
	}

	public int get(int key) {
		final int[] _table = table;
		final int len = count;
		final int index = indexOf(_table, len, key);
		// A missing key reads as 0, so a stored 0 cannot be told apart from absence. IntKeyMap and
		// ByteSymbolTable never store 0.
		return index == -1 ? 0 : _table[len + index];
	}

	/**
	 * Keys and values are summed, so tables that are equal per equals get equal hashes.
	 */
	public int hashCode() {
		int result = 0;
		final int[] _table = table;
		final int len = count;
		for (int i = -1; ++i < len;) {
			result += _table[i];
		}
		for (int i = len - 1; ++i < len * 2;) {
			result += _table[i];
		}
		return result;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Returns the previous value, or 0 when the key was new.
	 */
	public int put(int key, int value) {
		final int[] _table = table;
		final int len = count;
		if (len == 0) {
			insertAt(0, key, value);
			return 0;
		}
		int i = 0;
		for (int j = len - 1, k; i <= j;) {
			k = ((j - i) / 2) + i;
			final int midVal = _table[k];
			if (key == midVal) {
				final int old = _table[len + k];
				_table[len + k] = value; // This is the value Index
				return old;
			} else if (key > midVal) {
				i = k + 1;
			} else {
				j = k - 1;
			}
		}
		insertAt(i, key, value);
		return 0;
	}

	private void insertAt(int index, int key, int value) {
		int[] _table = table;
		final int len = count;
		// The array grows only when the 2*(count+1) slots needed do not fit.
		if ((len + 1) * 2 > _table.length) {
			int[] _table2 = new int[((len + 1) * 2) + capacity];
			System.arraycopy(_table, 0, _table2, 0, len * 2);
			table = _table2;
			_table = table;
		}
		// now len has been increased to contain len+1
		System.arraycopy(_table, len + index, _table, len + 1 + index + 1,
				(len * 2) - (len + 1 + index) + 1);
		// The values past the insertion point were moved two places first, so the one-place shift
		// below of the keys and leading values overwrites nothing still needed. For example,
		// [10,30,a,b] inserting 20 at 1 gives [10,20,30,a,v,b].
		_table[len + 1 + index] = value;
		System.arraycopy(_table, index, _table, index + 1,
				(len + 1 + index) - index - 1);
		_table[index] = key;
		count++;
	}

	public int remove(int key) {
		int[] _table = table;
		final int len = count;
		final int index = indexOf(_table, len, key);
		if (index == -1) {
			return 0;
		}
		final int len2 = len * 2;
		final int newLen = len - 1;
		final int newLen2 = newLen * 2;
		final int old = _table[len + index];
		// The first copy moves later keys and the values before the removed one down by one. The
		// second moves values after it down by two, since one key and one value are gone.
		System.arraycopy(_table, index + 1, _table, index, len + index - index - 1);
		System.arraycopy(_table, len + index + 1,
				_table, len + index + 1 - 2,
				len2 - (len + index + 1));
		// When more than capacity slots are spare, the array is cut to exactly 2*count with no
		// slack.
		if (newLen2 < _table.length - capacity) {
			_table = new int[newLen2];
			System.arraycopy(table, 0, _table, 0, newLen2);
			table = _table;
		}
		count = newLen;
		return old;
	}

	public int size() {
		return count;
	}

	/**
	 * Search algorithm (dichotomy).
	 *
	 * @param elt
	 * @param len
	 *
	 * @return index of the element in the list. -1 if the element is not in the set.
	 */
	private int indexOf(int[] elt, int len, int value) {
		if (len == 0) {
			return -1;
		}

		for (int i = 0, j = len - 1, k; i <= j;) {
			k = ((j - i) / 2) + i;
			int c = elt[k];
			if (c == value) {
				assert k >= 0;
				assert k < len;
				return k;
			}

			if (value > c) {
				i = k + 1;
			} else {
				j = k - 1;
			}
		}
		return -1;
	}

	public int[] getTable() {
		return table;
	}
}
