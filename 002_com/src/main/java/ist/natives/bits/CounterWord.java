/*
 * Treats the int at offset 0 of its memory as a counter. Each operation reads it, applies one Java
 * int operator, writes the result back and returns whatever setInt returns. The post- forms
 * instead return the value read before the write.
 */
package ist.natives.bits;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class CounterWord extends Address {
	static public final int NONE = 0;
	static public final int VALUE_FIELD = 4;

	public CounterWord(char offset) {
		super(offset);
	}

	public CounterWord(MemoryBuffer memory, char offset) {
		super(memory, offset);
	}

	public CounterWord(int offset) {
		super(offset);
	}

	public CounterWord(MemoryBuffer memory, int offset) {
		super(memory, offset);
	}

	public int add(int right) {
		return setInt(0, getInt(0) + right);
	}

	/**
	 * Here and in divide, a zero divisor throws ArithmeticException before anything is written.
	 */
	public int remainder(int right) {
		return setInt(0, getInt(0) % right);
	}

	public int divide(int right) {
		return setInt(0, getInt(0) / right);
	}

	/**
	 * Java uses only the low five bits of right, so shifting by 33 shifts by 1; add, subtract and
	 * multiply wrap on overflow.
	 */
	public int shiftLeft(int right) {
		return setInt(0, getInt(0) << right);
	}

	public int shiftRight(int right) {
		return setInt(0, getInt(0) >> right);
	}

	public int shiftRightUnsigned(int right) {
		return setInt(0, getInt(0) >>> right);
	}

	public int subtract(int right) {
		return setInt(0, getInt(0) - right);
	}

	public int multiply(int right) {
		return setInt(0, getInt(0) * right);
	}

	public int orWith(int right) {
		return setInt(0, getInt(0) | right);
	}

	public int andWith(int right) {
		return setInt(0, getInt(0) & right);
	}

	public int xorWith(int right) {
		return setInt(0, getInt(0) ^ right);
	}

	/**
	 * For example, on 5 it returns 5 and leaves 6 stored.
	 */
	public int postIncrement() {
		int r = getInt(0);
		setInt(0, r + 1);
		return r;
	}

	public int preIncrement() {
		return setInt(0, getInt(0) + 1);
	}

	public int postDecrement() {
		int r = getInt(0);
		setInt(0, r - 1);
		return r;
	}

	public int preDecrement() {
		return setInt(0, getInt(0) - 1);
	}

	static public int getValue(CounterWord wcount) {
		return wcount.getInt(0);
	}

	static public int setValue(CounterWord wcount, int v) {
		return wcount.setInt(0, v);
	}

}
