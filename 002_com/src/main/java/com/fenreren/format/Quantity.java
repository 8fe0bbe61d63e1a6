package com.fenreren.format;

import LANVETO.lang.annotation.Nullable;

/**
 * A value with a width in bytes from size. Every operation takes and returns a Quantity. addInt,
 * subtractInt, multiplyInt, divideInt and remainderInt take an int operand instead.
 */
public interface Quantity {

	public int size();

	public long longValue();

	public boolean isLessThan(Quantity offset);

	public Quantity unsignedShiftRight(Quantity nextCarry);

	public Quantity not();

	public Quantity negate();

	public Quantity add(Quantity by);

	public Quantity subtract(Quantity by);

	public Quantity multiply(Quantity by);

	public Quantity divide(Quantity by);

	public Quantity remainder(Quantity by);

	public Quantity and(Quantity by);

	public Quantity or(Quantity by);

	public Quantity xor(Quantity by);

	public Quantity shiftLeft(Quantity by);

	public Quantity shiftRight(Quantity by);

	public boolean isLessOrEqual(Quantity by);

	public Quantity addInt(int i);

	public Quantity subtractInt(int by);

	public Quantity multiplyInt(int by);

	public Quantity divideInt(int by);

	public Quantity remainderInt(int by);

	public boolean lessThanInt(int by);

	public boolean lessThanLong(long by);

	public boolean lessThan(Quantity mask);

	public boolean isGreaterThan(Quantity by);

	public boolean isGreaterOrEqual(Quantity by);

	public boolean isEqualTo(Quantity by);

	@Override
	public String toString();

	public String toDecimalString();

	/**
	 * isEqualTo and lessThanLong offer comparison against a Quantity or a long alongside equals.
	 */
	@Override
	public boolean equals(@Nullable Object obj);

	public int intValue();

	public boolean isZero();

}
