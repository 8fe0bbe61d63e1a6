package com.fenreren.e.elfmodel;

import com.fenreren.elfloader.NumberValue;

public abstract class AbstractNumber implements NumberValue
{
	public abstract int intValue();
	public abstract long longValue();
	public abstract int width();

	@Override
	public abstract String format();

	public abstract String toString();

    public abstract NumberValue add(NumberValue otherNumber);

    public abstract NumberValue negate();
    public abstract NumberValue not();
    public abstract NumberValue subtract(NumberValue otherNumber);
    public abstract NumberValue multiply(final NumberValue otherNumber);
	public abstract NumberValue divide(final NumberValue otherNumber);
    public abstract NumberValue remainder(NumberValue otherNumber);
    public abstract NumberValue and(NumberValue otherNumber);
    public abstract NumberValue or(NumberValue otherNumber);
    public abstract NumberValue xor(NumberValue otherNumber);
    public abstract NumberValue shiftLeft(NumberValue otherNumber);
    public abstract NumberValue shiftRight(NumberValue otherNumber);
    public abstract NumberValue unsignedShiftRight(NumberValue otherNumber);
    public abstract boolean isGreaterThan(NumberValue otherNumber);
    public abstract NumberValue addInt(int otherNumber);
    public abstract NumberValue subtractInt(int otherNumber);
    public abstract NumberValue shiftLeftInt(int otherNumber);
    public abstract NumberValue shiftRightInt(int otherNumber);
    public abstract boolean testBit(int otherNumber);
    public abstract boolean hasValue(long otherNumber);
    
    public boolean isEqualTo(NumberValue otherNumber)
	{
		return (this.longValue() == otherNumber.longValue());
	}

	public boolean isLessThan(NumberValue otherNumber)
	{
		return (otherNumber.isGreaterThan(this));
	}

    public boolean isLessOrEqual(NumberValue otherNumber)
	{
		return (isLessThan(otherNumber) || isEqualTo(otherNumber));
	}

	public boolean isGreaterOrEqual(NumberValue otherNumber)
	{
		return (isGreaterThan(otherNumber) || isEqualTo(otherNumber));
	}

	public boolean isNotEqualTo(NumberValue otherNumber)
	{
		return !(isEqualTo(otherNumber));
	}
	
	public static long toUnsignedLong(int val)
	{
		long res = 0;
		res = (val) & 0xFFFFFFFFL;
		
		return res;
	}
}
