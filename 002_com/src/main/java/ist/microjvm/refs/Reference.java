/*
 * Views the 12-byte base layout that IntObject and RefObject extend: a class reference at offset
 * 0, a class index at 4 and a parent address at 8. The static helpers resolve stored references
 * through BindingBase before wrapping them. getParent and getClassRef return the raw stored
 * addresses.
 */
package ist.microjvm.refs;

import LANVETO.core.Address;
import LANVETO.core.Align;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;
import ist.microjvm.binding.BindingBase;

public class Reference extends Address {

  public static final int TYPE_OFFSET = 0;
  public static final int CLASS_OFFSET = 4;
  public static final int PARENT_OFFSET = 8;
  public static final int SIZE = 12;

  public Reference(char process) {
    super(process);
  }

  public Reference(int rom) {
    super(rom);
  }

  public Reference(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public Reference(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public final void setClassIndex(int i) {
    // The char cast keeps only the low 16 bits as an unsigned value, so 70000 is stored as 4464
    // and -1 as 65535.
    writeInt(CLASS_OFFSET, (char) i);
  }

  // Stores an absolute address, given as a byte count from address zero.
  public final boolean setInstanceOf(int i) {
    // The result goes to the class reference at offset 0 through setClassRef, not to CLASS_OFFSET,
    // and true is returned in every case.
    setClassRef(toByteValue(Pointer.advance(toByteValue(Align.zeroAddress()), i, Math.max(1, 1))));
    return true;
  }

  public static Reference parentOf(Reference obj) {
    // Unlike getParent, resolves the stored parent address through BindingBase before wrapping it.
    return toReference(BindingBase.instance.deref(obj.getParent()));
  }

  public static int getClassIndex(Reference obj) {
    return obj.readInt(CLASS_OFFSET);
  }

  public static ByteValue classValue(Reference obj) {
    return toByteValue(BindingBase.instance.deref(obj.getClassRef()));
  }

  public Reference getParent() {
    return new Reference((MemoryBuffer) memory, readInt(PARENT_OFFSET));
  }

  public Reference setParent(Reference v) {
    return new Reference((MemoryBuffer) memory, writeInt(PARENT_OFFSET, v.address()));
  }

  public ByteValue getClassRef() {
    return new ByteValue((MemoryBuffer) memory, readInt(TYPE_OFFSET));
  }

  public ByteValue setClassRef(ByteValue v) {
    return new ByteValue((MemoryBuffer) memory, writeInt(TYPE_OFFSET, v.address()));
  }

  public static ByteValue toByteValue(Pointer p) {
    return p != null ? (new ByteValue((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Reference toReference(Pointer p) {
    return p != null ? (new Reference((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
