package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.binding.BindingBase;
import ist.natives.bits.WordFlags;

/**
 * Base of the heap layouts: value at 4, 8 bytes in all. Subclasses add their fields from 8.
 */
public class Cell extends WordFlags {
  public static final int VALUE_OFFSET = 4;
  public static final int SIZE = 8;

  public Cell(char process) {
    super(process);
  }

  public Cell(int rom) {
    super(rom);
  }

  public Cell(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public Cell(MemoryBuffer displacement, int externalOffset) {
    super(displacement, externalOffset);
  }

  public static int getValue(Cell c) {
    return c.readInt(VALUE_OFFSET);
  }

  /**
   * Reference field index of a heap object: the fields follow the cell, one word each, so field 0
   * is at SIZE. The stored reference is decoded as BindingBase does; null when it is null.
   */
  public final Pointer getField(int index) {
    return BindingBase.decode(new Pointer((MemoryBuffer) memory, readInt(SIZE + index * 4)));
  }

  public final void setField(int index, Pointer ref) {
    writeInt(SIZE + index * 4, ref == null ? Pointer.NULL_OFFSET
        : BindingBase.encode(new Pointer(ref.memory, ref.offset)).offset);
  }

}
