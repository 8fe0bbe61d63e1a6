package com.fenreren.d.e.offset;

import LANVETO.c.b.b;
import com.fenreren.d.model.Address;

/**
 * Offsets into a char array; two instances match only when they share the same array object and
 * index.
 */
public class TextOffset extends Address {

	@b
	private final char[] chars;

	public TextOffset(@b char[] chars, int i) {
		super(i);
		this.chars = chars;
	}

	@Override
	public Address createAddress(int newPosition) {
		// Keeps the same array and counts from the current index: index 5 with newPosition 3 gives
		// 8.
		return new TextOffset(chars, index + newPosition);
	}

	@Override
	public boolean sameAs(Address obj) {
		try {
			final TextOffset other = (TextOffset) obj;
			// The arrays are compared by reference, so equal text in two separate arrays does not
			// count as the same.
			return this.chars == other.chars && index == other.index;
		} catch (ClassCastException cce) {
		}
		return false;
	}

	@Override
	public int toInt() {
		int result = index;
		if (chars != null)
			result += chars.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return chars != null ? new String(chars) + " " + index : Integer.toString(index);
	}
}
