package ist.microjvm.heap;

import LANVETO.runtime.core.MemoryBuffer;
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

}
