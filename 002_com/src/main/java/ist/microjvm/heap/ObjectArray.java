/*
 * Views an array of references in the heap: after the 12-byte Header, each element is a 4-byte
 * word wrapped as a FieldArray. Reads either pass the stored Cell through MethodStubs.stubSlot or
 * return it raw. Writes store the Cell's address directly. isPositive checks a candidate value
 * against the element type reached from this array's header.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.memory.hook.Adapter;
import com.fenreren.slot.TypedSlot;
import com.fenreren.stub.MethodStubs;
import ist.microjvm.layout.InstanceHeader;
import ist.microjvm.layout.ObjectHeader;

public class ObjectArray extends Header {
  public static final int DATA_OFFSET = 12;

  public ObjectArray(char process) {
    super(process);
  }

  public ObjectArray(int rom) {
    super(rom);
  }

  public ObjectArray(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public ObjectArray(MemoryBuffer displacement, int externalOffset) {
    super(displacement, externalOffset);
  }

  public final FieldArray getElementRef(int index) {
    // Steps index words of 4 bytes from the data start, so element 2 lies 8 bytes into the data
    // and 20 past the header; index is not range-checked.
    return toFieldArray(Pointer.advance(toFieldArray(getHeaderRef()), index, Math.max(4, 1)));
  }

  public final Cell getElement(int index) {
    return MethodStubs.stubSlot(toFieldArray(getElementRef(index)).getRef());
  }

  public final Cell getElementCopy(int index) {
    // Unlike getElement, returns the stored Cell without going through MethodStubs.stubSlot.
    return getElementRef(index).getRef();
  }

  // Null is always accepted; otherwise the value's header is checked against
  // the element type held by this array's header.
  private final boolean isPositive(Cell v) {
    if (Pointer.same(v, null))
      return true;

    TypedSlot handle = toSlot(toInstanceHeader(toInstanceHeader(Adapter.instance.headerOf(this))).getHandle());

    // When the handle is wide, every non-null value is rejected without any header comparison.
    if (handle.isWide())
      return false;

    ObjectHeader obj = toObjectHeader(handle.toDebugSlot());

    return MethodStubs.stubEquals(Adapter.instance.headerOf(v), obj);
  }

  public final FieldArray getElementSlot(int index) {
    return getElementRef(index);
  }

  /**
   * cell must not be null, since FieldArray.setRef calls address() on it.
   */
  public final void setElement(int index, Cell cell) {
    toFieldArray(getElementRef(index)).setRef(cell);
  }

  public static FieldArray toFieldArray(Pointer p) {
    return p != null ? (new FieldArray((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static InstanceHeader toInstanceHeader(Pointer p) {
    return p != null ? (new InstanceHeader((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static TypedSlot toSlot(Pointer p) {
    return p != null ? (new TypedSlot((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static ObjectHeader toObjectHeader(Pointer p) {
    return p != null ? (new ObjectHeader((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
