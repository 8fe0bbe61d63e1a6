/*
 * Base for numeric Quantity values. It leaves size, conversions, arithmetic, bitwise and shift
 * operations to subclasses and builds the comparison helpers on the Quantity lessThan and
 * longValue methods. Ordering comparisons are routed through the other operand, so mixed Quantity
 * implementations can be compared as long as each one answers lessThan.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

public abstract class AbstractNumber implements Quantity
{
	public abstract int intValue();
	public abstract long longValue();
	public abstract int size();

	@Override
	public abstract String toDecimalString();

	public abstract String toString();

    public abstract Quantity add(Quantity otherNumber);

    public abstract Quantity negate();
    public abstract Quantity not();
    public abstract Quantity subtract(Quantity otherNumber);
    public abstract Quantity multiply(final Quantity otherNumber);
	public abstract Quantity divide(final Quantity otherNumber);
    public abstract Quantity remainder(Quantity otherNumber);
    public abstract Quantity and(Quantity otherNumber);
    public abstract Quantity or(Quantity otherNumber);
    public abstract Quantity xor(Quantity otherNumber);
    public abstract Quantity shiftLeft(Quantity otherNumber);
    public abstract Quantity shiftRight(Quantity otherNumber);
    public abstract Quantity unsignedShiftRight(Quantity otherNumber);
    /**
     * x.isGreaterThan(y) is answered as y.lessThan(x).
     */
    public boolean isGreaterThan(Quantity otherNumber)
	{
		return (otherNumber.lessThan(this));
	}
    public abstract Quantity addInt(int otherNumber);
    public abstract Quantity subtractInt(int otherNumber);
    public abstract Quantity multiplyInt(int otherNumber);
    public abstract Quantity divideInt(int otherNumber);
    public abstract boolean lessThanInt(int otherNumber);
    public abstract boolean lessThanLong(long otherNumber);
    
    /**
     * Equality compares longValue only, so numbers of different size() that have the same long
     * value count as equal.
     */
    public boolean isEqualTo(Quantity otherNumber)
	{
		return (this.longValue() == otherNumber.longValue());
	}

	/**
	 * Calls other.isGreaterThan(this), which for an AbstractNumber operand ends in
	 * this.lessThan(other).
	 */
	public boolean isLessThan(Quantity otherNumber)
	{
		return (otherNumber.isGreaterThan(this));
	}

    public boolean isLessOrEqual(Quantity otherNumber)
	{
		return (isLessThan(otherNumber) || isEqualTo(otherNumber));
	}

	public boolean isGreaterOrEqual(Quantity otherNumber)
	{
		return (isGreaterThan(otherNumber) || isEqualTo(otherNumber));
	}

	public boolean isNotEqualTo(Quantity otherNumber)
	{
		return !(isEqualTo(otherNumber));
	}
	
	/**
	 * Masks off sign extension to read the int as an unsigned 32-bit value: -1 becomes 4294967295
	 * (0xFFFFFFFF), while 5 stays 5.
	 */
	public static long toUnsignedLong(int val)
	{
		long res = 0;
		res = (val) & 0xFFFFFFFFL;
		
		return res;
	}
}
