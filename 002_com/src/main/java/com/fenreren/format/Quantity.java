package com.fenreren.format;

import LANVETO.c.b.b;

/**
 * A value with a width from getWidth. Every operation takes and returns a Quantity. plus, minus,
 * shiftedLeft, shiftedRight and masked take an int operand instead.
 */
public interface Quantity {

	public int getWidth();

	public long longValue();

	public boolean isLessThan(Quantity offset);

	public Quantity alignTo(Quantity nextCarry);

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

	public Quantity plus(int i);

	public Quantity minus(int by);

	public Quantity shiftedLeft(int by);

	public Quantity shiftedRight(int by);

	public Quantity masked(int by);

	public boolean testBit(int by);

	public boolean isEqualTo(long by);

	public boolean intersects(Quantity mask);

	public boolean isGreaterThan(Quantity by);

	public boolean isGreaterOrEqual(Quantity by);

	public boolean isSameAs(Quantity by);

	@Override
	public String toString();

	public String toHexString();

	/**
	 * isSameAs and isEqualTo offer comparison against a Quantity or a long alongside equals.
	 */
	@Override
	public boolean equals(@b Object obj);

	public int intValue();

	public boolean isZero();

}
