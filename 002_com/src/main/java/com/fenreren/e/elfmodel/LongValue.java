/*
 * Holds a 64-bit value as a Quantity of size 8 in which only addInt, longValue, toString,
 * lessThan, hashCode, equals, isZero and the static formatHex do work; every other operation
 * throws AssertionError. Unlike IntValue, lessThan reads the other side through longValue() and
 * compares unsigned, and addInt keeps the full 64-bit sum.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

public class LongValue
  extends AbstractNumber
{
  public long value;

  public LongValue(long value) {
    this.value = value;
  }

  @Override
  public Quantity add(Quantity x) {
    // Like each unsupported operation here, this throws whatever the argument, so no Quantity is
    // ever returned.
    throw new AssertionError();
  }

  @Override
  public Quantity multiply(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity subtract(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity divide(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity addInt(int value) {
    // No int cast follows, so the sum wraps only at 64 bits.
    return new LongValue(this.value + toUnsignedLong(value));
  }

  @Override
  public Quantity subtractInt(int x) {
    throw new AssertionError();
  }

  @Override
  public Quantity multiplyInt(int x) {
    throw new AssertionError();
  }

  @Override
  public Quantity divideInt(int x) {
    throw new AssertionError();
  }

  @Override
  public Quantity remainderInt(int x) {
    throw new AssertionError();
  }

  @Override
  public int intValue() {
    // Throws rather than truncating, so an int view is never produced.
    throw new AssertionError();
  }

  @Override
  public long longValue() {
    return this.value;
  }

  @Override
  public String toString() {
    return formatHex(this.value);
  }

  public static String formatHex(long value) {
    StringBuffer sb = new StringBuffer("0x");

    // Pads to sixteen hex digits: 255 gives 0x00000000000000ff, and a negative value already fills
    // all sixteen digits with no padding.
    String hex = Long.toHexString(value);
    int padding = 16 - hex.length();
    while (--padding >= 0) {
      sb.append('0');
    }
    sb.append(hex);

    return sb.toString();
  }

  @Override
  public boolean lessThanInt(int x) {
    throw new AssertionError();
  }

  @Override
  public boolean lessThanLong(long x) {
    throw new AssertionError();
  }

  @Override
  public String toDecimalString() {
    throw new AssertionError();
  }

  @Override
  public Quantity and(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity not() {
    throw new AssertionError();
  }

  @Override
  public Quantity or(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity xor(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity shiftLeft(Quantity s) {
    throw new AssertionError();
  }

  @Override
  public boolean lessThan(Quantity other) {
    // Only longValue() of the other side is read, so any Quantity kind can be compared. Flipping the
    // sign bit maps unsigned order onto signed order: 0xFFFFFFFFFFFFFFFF becomes
    // 0x7FFFFFFFFFFFFFFF and is not less than 1.
    long y = other.longValue();

    // unsigned comparison
    return ((this.value ^ Long.MIN_VALUE) < (y ^ Long.MIN_VALUE));
  }

  @Override
  public Quantity negate() {
    throw new AssertionError();
  }

  @Override
  public Quantity remainder(Quantity x) {
    throw new AssertionError();
  }

  @Override
  public Quantity shiftRight(Quantity amount) {
    throw new AssertionError();
  }

  @Override
  public Quantity unsignedShiftRight(Quantity amount) {
    throw new AssertionError();
  }

  @Override
  public int size() {
    return 8;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // This is the same fold IntValue uses, so an IntValue and a LongValue holding equal values
    // hash alike yet are never equal, since equals requires a LongValue.
    result = 31 * result + (int)(this.value ^ this.value >>> 32L);
    return result;
  }

  @Override
  public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof LongValue))
      return false;
    LongValue other = (LongValue)obj;
    if (this.value != other.value)
      return false;
    return true;
  }

  @Override
  public boolean isZero() {
    return (this.value == 0L);
  }
}
