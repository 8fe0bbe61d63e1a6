/*
 * Views a block of reference slots laid out below a given address, one 4-byte word per slot, each
 * wrapped as a FieldArray by slotRef. Reads either pass the stored Cell through
 * MethodStubs.stubSlot or return it raw. setSlot and putSlot both store the Cell's address
 * directly.
 */
package ist.microjvm.heap;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import com.fenreren.stub.MethodStubs;
import ist.microjvm.layout.ObjectHeader;

public class RefSlots extends Address {
  public static final int BASE_OFFSET = 0;

  public RefSlots(char process) {
    super(process);
  }

  public RefSlots(int rom) {
    super(rom);
  }

  public RefSlots(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public RefSlots(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  // Slots lie below this address: slot 0 is the word just before it.
  private final FieldArray slotRef(int index) {
    // Retreats index + 1 words of 4 bytes, so slot 0 lies 4 bytes and slot 2 lies 12 bytes below
    // this address.
    return toFieldArray(Pointer.retreat(toFieldArray(copyPointer(this)), index + 1, Math.max(4, 1)));
  }

  public final void setSlot(int i, Cell obj) {
    slotRef(i).setRef(obj);
  }

  public final boolean isNull() {
    // Returns flag 1 of the ObjectHeader that TypeBridge finds for this address; the address
    // itself is never compared with null.
    return toObjectHeader(TypeBridge.instance.headerOf(toCell(this))).hasFlag1();
  }

  public final Cell getSlot(int index) {
    return MethodStubs.stubSlot(slotRef(index).getRef());
  }

  public final void putSlot(int index, Cell obj) {
    setSlot(index, obj);
  }

  public final Cell getSlotCopy(int index) {
    return slotRef(index).getRef();
  }

  public static FieldArray toFieldArray(Pointer p) {
    return p != null ? (new FieldArray((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Pointer copyPointer(Pointer p) {
    return p != null ? (new Pointer((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static ObjectHeader toObjectHeader(Pointer p) {
    return p != null ? (new ObjectHeader((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Cell toCell(Pointer p) {
    return p != null ? (new Cell((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
