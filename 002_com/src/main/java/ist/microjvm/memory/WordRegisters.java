/*
 * Treats a block of memory as five int slots at offsets 0, 4, 8, 12 and 16, and gives each slot
 * compound-assignment and increment or decrement operations. Every operation reads the slot with
 * readInt, combines it with the operand, and stores the result back with writeInt, so each call is
 * a separate read followed by a write of the same slot. The arithmetic, bitwise and pre- methods
 * return whatever writeInt returns, while the post- methods return the value read before the
 * update. Offset constants go up to 20, but the operations stop at 16.
 */
package ist.microjvm.memory;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * Location and the readInt and writeInt calls come from Address; this class holds no instance
 * state of its own, so two instances at the same memory and offset see the same slots.
 */
public class WordRegisters extends Address {

  public static final int MAGIC_VALUE = 243581407;

  /**
   * Three names for offset 0; any of them selects the first slot.
   */
  public static final int OFFSET_ZERO_A = 0;
  public static final int OFFSET_ZERO_B = 0;
  public static final int OFFSET_ZERO_C = 0;
  public static final int OFFSET_4 = 4;
  public static final int OFFSET_8 = 8;
  public static final int OFFSET_12 = 12;
  public static final int OFFSET_16 = 16;
  public static final int OFFSET_20 = 20;

  /**
   * Each constructor passes its arguments unchanged to the matching Address constructor: a bare
   * address for the int and char forms, or a buffer plus an offset into it for the memory forms.
   */
  public WordRegisters(int address) {
    super(address);
  }

  public WordRegisters(char address) {
    super(address);
  }

  public WordRegisters(MemoryBuffer memory, int offset) {
    super(memory, offset);
  }

  public WordRegisters(MemoryBuffer memory, char offset) {
    super(memory, offset);
  }

  /**
   * Pattern for every slot operation: the slot value is the left operand and the argument the
   * right one. For example, if slot 0 holds 12, andAt0(10) stores 8.
   */
  public int andAt0(int operand) {
    return this.writeInt(0, this.readInt(0) & operand);
  }

  /**
   * With slot 0 at 12, xorAt0(10) stores 6, and orAt0(10) below stores 14.
   */
  public int xorAt0(int operand) {
    return this.writeInt(0, this.readInt(0) ^ operand);
  }

  public int orAt0(int operand) {
    return this.writeInt(0, this.readInt(0) | operand);
  }

  /**
   * >>> fills from the left with zeros, so -8 becomes 2147483644 after a shift of 1. Java uses
   * only the low five bits of the shift distance, so a shift of 33 acts as a shift of 1 in all
   * three shift methods.
   */
  public int shiftRightUnsignedAt0(int operand) {
    return this.writeInt(0, this.readInt(0) >>> operand);
  }

  public int shiftLeftAt0(int operand) {
    return this.writeInt(0, this.readInt(0) << operand);
  }

  /**
   * >> keeps the sign, so -8 shifted by 1 stores -4.
   */
  public int shiftRightAt0(int operand) {
    return this.writeInt(0, this.readInt(0) >> operand);
  }

  /**
   * The result takes the sign of the slot value, so -7 % 3 stores -1. An operand of 0 throws
   * ArithmeticException before writeInt runs, which leaves the slot unchanged.
   */
  public int remainderAt0(int operand) {
    return this.writeInt(0, this.readInt(0) % operand);
  }

  /**
   * Addition, subtraction and multiplication wrap on overflow: with the slot at Integer.MAX_VALUE,
   * addAt0(1) stores Integer.MIN_VALUE.
   */
  public int addAt0(int operand) {
    return this.writeInt(0, this.readInt(0) + operand);
  }

  public int subtractAt0(int operand) {
    return this.writeInt(0, this.readInt(0) - operand);
  }

  public int multiplyAt0(int operand) {
    return this.writeInt(0, this.readInt(0) * operand);
  }

  /**
   * Division truncates toward zero, so -7 / 2 stores -3. Division by zero throws and leaves the
   * slot untouched, and Integer.MIN_VALUE / -1 wraps back to Integer.MIN_VALUE.
   */
  public int divideAt0(int operand) {
    return this.writeInt(0, this.readInt(0) / operand);
  }

  /**
   * The slot at 4 repeats the eleven operations of slot 0 in the same order, with the same rules
   * on zero operands, overflow and shift distance.
   */
  public int andAt4(int operand) {
    return this.writeInt(4, this.readInt(4) & operand);
  }

  public int xorAt4(int operand) {
    return this.writeInt(4, this.readInt(4) ^ operand);
  }

  public int orAt4(int operand) {
    return this.writeInt(4, this.readInt(4) | operand);
  }

  public int shiftRightUnsignedAt4(int operand) {
    return this.writeInt(4, this.readInt(4) >>> operand);
  }

  public int shiftLeftAt4(int operand) {
    return this.writeInt(4, this.readInt(4) << operand);
  }

  public int shiftRightAt4(int operand) {
    return this.writeInt(4, this.readInt(4) >> operand);
  }

  public int remainderAt4(int operand) {
    return this.writeInt(4, this.readInt(4) % operand);
  }

  public int addAt4(int operand) {
    return this.writeInt(4, this.readInt(4) + operand);
  }

  public int subtractAt4(int operand) {
    return this.writeInt(4, this.readInt(4) - operand);
  }

  public int multiplyAt4(int operand) {
    return this.writeInt(4, this.readInt(4) * operand);
  }

  public int divideAt4(int operand) {
    return this.writeInt(4, this.readInt(4) / operand);
  }

  /**
   * Slots 8, 12 and 16 follow with the same eleven operations in the same order.
   */
  public int andAt8(int operand) {
    return this.writeInt(8, this.readInt(8) & operand);
  }

  public int xorAt8(int operand) {
    return this.writeInt(8, this.readInt(8) ^ operand);
  }

  public int orAt8(int operand) {
    return this.writeInt(8, this.readInt(8) | operand);
  }

  public int shiftRightUnsignedAt8(int operand) {
    return this.writeInt(8, this.readInt(8) >>> operand);
  }

  public int shiftLeftAt8(int operand) {
    return this.writeInt(8, this.readInt(8) << operand);
  }

  public int shiftRightAt8(int operand) {
    return this.writeInt(8, this.readInt(8) >> operand);
  }

  public int remainderAt8(int operand) {
    return this.writeInt(8, this.readInt(8) % operand);
  }

  public int addAt8(int operand) {
    return this.writeInt(8, this.readInt(8) + operand);
  }

  public int subtractAt8(int operand) {
    return this.writeInt(8, this.readInt(8) - operand);
  }

  public int multiplyAt8(int operand) {
    return this.writeInt(8, this.readInt(8) * operand);
  }

  public int divideAt8(int operand) {
    return this.writeInt(8, this.readInt(8) / operand);
  }

  public int andAt12(int operand) {
    return this.writeInt(12, this.readInt(12) & operand);
  }

  public int xorAt12(int operand) {
    return this.writeInt(12, this.readInt(12) ^ operand);
  }

  public int orAt12(int operand) {
    return this.writeInt(12, this.readInt(12) | operand);
  }

  public int shiftRightUnsignedAt12(int operand) {
    return this.writeInt(12, this.readInt(12) >>> operand);
  }

  public int shiftLeftAt12(int operand) {
    return this.writeInt(12, this.readInt(12) << operand);
  }

  public int shiftRightAt12(int operand) {
    return this.writeInt(12, this.readInt(12) >> operand);
  }

  public int remainderAt12(int operand) {
    return this.writeInt(12, this.readInt(12) % operand);
  }

  public int addAt12(int operand) {
    return this.writeInt(12, this.readInt(12) + operand);
  }

  public int subtractAt12(int operand) {
    return this.writeInt(12, this.readInt(12) - operand);
  }

  public int multiplyAt12(int operand) {
    return this.writeInt(12, this.readInt(12) * operand);
  }

  public int divideAt12(int operand) {
    return this.writeInt(12, this.readInt(12) / operand);
  }

  public int andAt16(int operand) {
    return this.writeInt(16, this.readInt(16) & operand);
  }

  public int xorAt16(int operand) {
    return this.writeInt(16, this.readInt(16) ^ operand);
  }

  public int orAt16(int operand) {
    return this.writeInt(16, this.readInt(16) | operand);
  }

  public int shiftRightUnsignedAt16(int operand) {
    return this.writeInt(16, this.readInt(16) >>> operand);
  }

  public int shiftLeftAt16(int operand) {
    return this.writeInt(16, this.readInt(16) << operand);
  }

  public int shiftRightAt16(int operand) {
    return this.writeInt(16, this.readInt(16) >> operand);
  }

  public int remainderAt16(int operand) {
    return this.writeInt(16, this.readInt(16) % operand);
  }

  public int addAt16(int operand) {
    return this.writeInt(16, this.readInt(16) + operand);
  }

  public int subtractAt16(int operand) {
    return this.writeInt(16, this.readInt(16) - operand);
  }

  public int multiplyAt16(int operand) {
    return this.writeInt(16, this.readInt(16) * operand);
  }

  public int divideAt16(int operand) {
    return this.writeInt(16, this.readInt(16) / operand);
  }

  /**
   * A post- method reads once, stores the neighbouring value and returns the old one: with the
   * slot at 5, postIncrementAt0 returns 5 and leaves 6.
   */
  public int postIncrementAt0() {
    int previous = this.readInt(0);
    this.writeInt(0, previous + 1);
    return previous;
  }

  /**
   * A pre- method returns writeInt's result rather than the value read.
   */
  public int preIncrementAt0() {
    return this.writeInt(0, this.readInt(0) + 1);
  }

  /**
   * At Integer.MIN_VALUE the decrement wraps to Integer.MAX_VALUE, and the increment wraps the
   * other way.
   */
  public int postDecrementAt0() {
    int previous = this.readInt(0);
    this.writeInt(0, previous - 1);
    return previous;
  }

  public int preDecrementAt0() {
    return this.writeInt(0, this.readInt(0) - 1);
  }

  /**
   * The four forms repeat for offsets 4, 8, 12 and 16 in the order post-increment, pre-increment,
   * post-decrement, pre-decrement.
   */
  public int postIncrementAt4() {
    int previous = this.readInt(4);
    this.writeInt(4, previous + 1);
    return previous;
  }

  public int preIncrementAt4() {
    return this.writeInt(4, this.readInt(4) + 1);
  }

  public int postDecrementAt4() {
    int previous = this.readInt(4);
    this.writeInt(4, previous - 1);
    return previous;
  }

  public int preDecrementAt4() {
    return this.writeInt(4, this.readInt(4) - 1);
  }

  public int postIncrementAt8() {
    int previous = this.readInt(8);
    this.writeInt(8, previous + 1);
    return previous;
  }

  public int preIncrementAt8() {
    return this.writeInt(8, this.readInt(8) + 1);
  }

  public int postDecrementAt8() {
    int previous = this.readInt(8);
    this.writeInt(8, previous - 1);
    return previous;
  }

  public int preDecrementAt8() {
    return this.writeInt(8, this.readInt(8) - 1);
  }

  public int postIncrementAt12() {
    int previous = this.readInt(12);
    this.writeInt(12, previous + 1);
    return previous;
  }

  public int preIncrementAt12() {
    return this.writeInt(12, this.readInt(12) + 1);
  }

  public int postDecrementAt12() {
    int previous = this.readInt(12);
    this.writeInt(12, previous - 1);
    return previous;
  }

  public int preDecrementAt12() {
    return this.writeInt(12, this.readInt(12) - 1);
  }

  public int postIncrementAt16() {
    int previous = this.readInt(16);
    this.writeInt(16, previous + 1);
    return previous;
  }

  public int preIncrementAt16() {
    return this.writeInt(16, this.readInt(16) + 1);
  }

  public int postDecrementAt16() {
    int previous = this.readInt(16);
    this.writeInt(16, previous - 1);
    return previous;
  }

  public int preDecrementAt16() {
    return this.writeInt(16, this.readInt(16) - 1);
  }
}
