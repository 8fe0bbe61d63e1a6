/*
 * Wraps a long as a Quantity of size 4 whose binary operations cast the other operand to IntValue,
 * so passing another Quantity kind throws ClassCastException. Most arithmetic is done in 64 bits,
 * cast to int and fed back through the int constructor, so results wrap to 32 bits. The operations
 * and, or, xor and unsignedShiftRight use the long constructor instead and keep the full 64-bit
 * result. Comparison, equality and hashing all read the stored long.
 */
package com.fenreren.e.elfmodel;

import com.fenreren.format.Quantity;

public class IntValue
  extends AbstractNumber
{
  public long value;

  /**
   * Routes the int through the inherited toUnsignedLong before storing; every operation below that
   * builds its result from an int lands here too.
   */
  public IntValue(int value) {
    this.value = toUnsignedLong(value);
  }

  public IntValue(long value) {
    this.value = value;
  }

  @Override
  public Quantity add(Quantity x) {
    // The int cast truncates the sum before it reaches the int constructor, so any carry past bit
    // 31 is lost.
    return new IntValue((int)(this.value + ((IntValue)x).value));
  }

  @Override
  public Quantity multiply(Quantity x) {
    return new IntValue((int)(this.value * ((IntValue)x).value));
  }

  @Override
  public Quantity subtract(Quantity x) {
    return new IntValue((int)(this.value - ((IntValue)x).value));
  }

  @Override
  public Quantity divide(Quantity x) {
    // A zero divisor throws ArithmeticException from the long division before the cast is reached.
    return new IntValue((int)(this.value / ((IntValue)x).value));
  }

  @Override
  public Quantity addInt(int value) {
    return new IntValue((int)(this.value + toUnsignedLong(value)));
  }

  @Override
  public Quantity subtractInt(int value) {
    return new IntValue((int)(this.value - toUnsignedLong(value)));
  }

  @Override
  public Quantity multiplyInt(int value) {
    return new IntValue((int)(this.value * toUnsignedLong(value)));
  }

  @Override
  public Quantity divideInt(int value) {
    return new IntValue((int)(this.value / toUnsignedLong(value)));
  }

  @Override
  public Quantity remainderInt(int r) {
    return new IntValue((int)(this.value % toUnsignedLong(r)));
  }

  @Override
  public int intValue() {
    return (int)this.value;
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

    // Only the low 32 bits are printed: the long is cast to int first, then left-padded to eight
    // hex digits, so 31 gives 0x0000001f.
    String hex = Integer.toHexString((int)value);
    int padding = 8 - hex.length();
    while (--padding >= 0) {
      sb.append('0');
    }
    sb.append(hex);

    return sb.toString();
  }

  @Override
  public boolean lessThanInt(int x) {
    return (this.value < toUnsignedLong(x));
  }

  @Override
  public boolean lessThanLong(long x) {
    return (this.value < x);
  }

  @Override
  public String toDecimalString() {
    return String.valueOf(this.value);
  }

  @Override
  public Quantity and(Quantity x) {
    return new IntValue(this.value & ((IntValue)x).value);
  }

  @Override
  public Quantity not() {
    // XOR with all ones flips every bit, and the int cast then keeps only the low 32 bits for the
    // int constructor.
    return new IntValue((int)(this.value ^ 0xFFFFFFFFFFFFFFFFL));
  }

  @Override
  public Quantity or(Quantity x) {
    return new IntValue(this.value | ((IntValue)x).value);
  }

  @Override
  public Quantity xor(Quantity x) {
    return new IntValue(this.value ^ ((IntValue)x).value);
  }

  @Override
  public Quantity shiftLeft(Quantity s) {
    return new IntValue((int)(this.value << (int)((IntValue)s).value));
  }

  @Override
  public boolean lessThan(Quantity other) {
    long x = ((IntValue)other).value;

    return lessThanLong(x);
  }

  @Override
  public Quantity negate() {
    return new IntValue((int)-this.value);
  }

  @Override
  public Quantity remainder(Quantity x) {
    return new IntValue((int)(this.value % ((IntValue)x).value));
  }

  @Override
  public Quantity shiftRight(Quantity amount) {
    // The cast binds to this.value alone, so this is a signed 32-bit shift that copies bit 31, and
    // the int result selects the int constructor.
    return new IntValue((int)this.value >> (int)((IntValue)amount).value);
  }

  @Override
  public Quantity unsignedShiftRight(Quantity amount) {
    // Shifts the whole long with zero fill and keeps the 64-bit result.
    return new IntValue(this.value >>> (int)((IntValue)amount).value);
  }

  @Override
  public int size() {
    return 4;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Folds the high and low halves of the long into one int.
    result = 31 * result + (int)(this.value ^ this.value >>> 32L);
    return result;
  }

  @Override
  public boolean equals(@LANVETO.lang.annotation.Nullable Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof IntValue))
      return false;
    IntValue other = (IntValue)obj;
    if (this.value != other.value)
      return false;
    return true;
  }

  @Override
  public boolean isZero() {
    return (this.value == 0L);
  }
}
