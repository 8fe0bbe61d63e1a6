/*
 * Extends Reference with three words: a count at 12, a raw value pointer at 16 and a next-frame
 * pointer at 20. Many methods are compound assignments on the count word; each reads the count,
 * applies one operator and writes the result back. The value and next pointers can be read,
 * replaced and stepped forward or back. getHeader resolves the value pointer through BindingBase.
 */
package ist.microjvm.refs;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.exec.frame.Frame;
import ist.microjvm.binding.BindingBase;

public class IntObject extends Reference {

  public static final int COUNT_OFFSET = 12;
  public static final int VALUE_OFFSET = 16;
  public static final int NEXT_OFFSET = 20;
  public static final int SIZE = 24;

  public IntObject(char process) {
    super(process);
  }

  public IntObject(int rom) {
    super(rom);
  }

  public IntObject(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public IntObject(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public final int getCount() {
    return readInt(COUNT_OFFSET);
  }

  public final Pointer getHeader() {
    return BindingBase.instance.deref(getValue());
  }

  /**
   * Overwrites the whole count word with flag, not just one bit, and returns true in every case.
   */
  public final boolean setFlag(int flag) {
    writeInt(COUNT_OFFSET, flag);
    return true;
  }

  public Frame getNext() {
    return new Frame((MemoryBuffer) memory, readInt(NEXT_OFFSET));
  }

  public Frame setNext(Frame v) {
    return new Frame((MemoryBuffer) memory, writeInt(NEXT_OFFSET, v.address()));
  }

  public Pointer getValue() {
    return new Pointer((MemoryBuffer) memory, readInt(VALUE_OFFSET));
  }

  public Pointer setValue(Pointer v) {
    return new Pointer((MemoryBuffer) memory, writeInt(VALUE_OFFSET, v.address()));
  }

  public int andAssign(int v) {
    // Like each compound assignment below, reads the count, applies the operator and returns
    // writeInt's result for the new value.
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) & (int) (v));
  }

  public int xorAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) ^ (int) (v));
  }

  public int orAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) | (int) (v));
  }

  /**
   * Here a count of -8 becomes 2147483644, while shiftRightAssign(1) keeps the sign and gives -4;
   * Java uses only the low 5 bits of v, so a shift of 33 acts as 1.
   */
  public int unsignedShiftRightAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) >>> (int) (v));
  }

  public int shiftLeftAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) << (int) (v));
  }

  public int shiftRightAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) >> (int) (v));
  }

  /**
   * A v of 0 throws ArithmeticException here and in divideAssign, before writeInt runs, so the
   * count is left unchanged.
   */
  public int remainderAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) % (int) (v));
  }

  public int addAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) + (int) (v));
  }

  public int subtractAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) - (int) (v));
  }

  public int multiplyAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) * (int) (v));
  }

  public int divideAssign(int v) {
    return writeInt(COUNT_OFFSET, (readInt(COUNT_OFFSET)) / (int) (v));
  }

  public Pointer advanceValue(int sz) {
    // The step width is 1, so the value pointer moves sz bytes and the moved pointer is written
    // back.
    return setValue(copyPointer(Pointer.advanceInPlace(getValue(), sz, Math.max(0, 1), false)));
  }

  public Pointer retreatValue(int sz) {
    return setValue(copyPointer(Pointer.retreatInPlace(getValue(), sz, Math.max(0, 1), false)));
  }

  public Frame advanceNext(int sz) {
    // The step width is 68, so sz = 2 moves the next pointer 136 bytes before it is stored.
    return setNext(toFrame(Pointer.advanceInPlace(getNext(), sz, Math.max(68, 1), false)));
  }

  public Frame retreatNext(int sz) {
    return setNext(toFrame(Pointer.retreatInPlace(getNext(), sz, Math.max(68, 1), false)));
  }

  /**
   * Returns the count before the change: a count of 5 returns 5 and leaves 6.
   */
  public int postIncrement() {
    int tmp = readInt(COUNT_OFFSET);
    writeInt(COUNT_OFFSET, tmp + 1);
    return tmp;
  }

  public int preIncrement() {
    return writeInt(COUNT_OFFSET, readInt(COUNT_OFFSET) + 1);
  }

  public int postDecrement() {
    int tmp = readInt(COUNT_OFFSET);
    writeInt(COUNT_OFFSET, tmp - 1);
    return tmp;
  }

  /**
   * Returns writeInt's result for the decremented count, unlike postDecrement, which returns the
   * old value.
   */
  public int preDecrement() {
    int tmp = readInt(COUNT_OFFSET);
    return writeInt(COUNT_OFFSET, tmp - 1);
  }

  public static Pointer copyPointer(Pointer p) {
    return p != null ? (new Pointer((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Frame toFrame(Pointer p) {
    return p != null ? (new Frame((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
