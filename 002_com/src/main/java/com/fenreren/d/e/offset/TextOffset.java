/*
 * An Address tied to an optional char array: createAddress keeps the same array and adds
 * newPosition to value, and toString prints the array text followed by the value.
 */
package com.fenreren.d.e.offset;

import LANVETO.lang.annotation.Nullable;
import com.fenreren.d.model.Address;

public class TextOffset extends Address {

	@Nullable
	private final char[] chars;

	public TextOffset(@Nullable char[] chars, int i) {
		super(i);
		this.chars = chars;
	}

	@Override
	public Address createAddress(int newPosition) {
		return new TextOffset(chars, value + newPosition);
	}

	@Override
	public boolean sameAs(Address obj) {
		try {
			final TextOffset other = (TextOffset) obj;
			// Arrays are compared by reference, not contents; an Address of another class gives
			// false.
			return this.chars == other.chars && value == other.value;
		} catch (ClassCastException cce) {
		}
		return false;
	}

	@Override
	public int toInt() {
		int result = value;
		if (chars != null)
			result += chars.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return chars != null ? new String(chars) + " " + value : Integer.toString(value);
	}
}
