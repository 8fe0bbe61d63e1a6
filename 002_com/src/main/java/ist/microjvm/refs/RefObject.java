/*
 * Extends Reference with one word at offset 12 holding the address of a TypedSlot. getObject
 * resolves that word through BindingBase, and getRoot takes the debug view of the resolved slot.
 * getMinRef and getMaxRef move the stored address in place.
 */
package ist.microjvm.refs;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.slot.TypedSlot;
import ist.microjvm.binding.BindingBase;
import ist.microjvm.layout.ObjectHeader;

/**JVM object */
public class RefObject extends Reference {
  public static final int SIZE_OFFSET = 12;
  public static final int SIZE = 16;

  public RefObject(char process) {
    super(process);
  }

  public RefObject(int rom) {
    super(rom);
  }

  public RefObject(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public RefObject(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public final ObjectHeader getRoot() {
    return getObject().toDebugSlot();
  }

  public final TypedSlot getObject() {
    return BindingBase.instance.deref(getRef());
  }

  public final void setLength(int size) {
    // Wraps size in a TypedSlot through its int constructor and stores that slot's address() in
    // the word at offset 12.
    TypedSlot sz = new TypedSlot(size);
    setRef(sz);
  }

  public TypedSlot getRef() {
    return new TypedSlot((MemoryBuffer) memory, readInt(SIZE_OFFSET));
  }

  public TypedSlot setRef(TypedSlot v) {
    return new TypedSlot((MemoryBuffer) memory, writeInt(SIZE_OFFSET, v.address()));
  }

  public TypedSlot getMinRef(int sz) {
    // The step width is 1: a stored offset of 40 with sz = 8 becomes 48 and is written back;
    // getMaxRef moves it back the same way.
    return setRef(toSlot(Pointer.advanceInPlace(getRef(), sz, Math.max(0, 1), false)));
  }

  public TypedSlot getMaxRef(int sz) {
    return setRef(toSlot(Pointer.retreatInPlace(getRef(), sz, Math.max(0, 1), false)));
  }

  public static TypedSlot toSlot(Pointer p) {
    return p != null ? (new TypedSlot((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
