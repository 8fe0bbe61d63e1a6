/*
 * Views a frame as a Cell whose reference fields hold its receiver and its method. Field 0 is read
 * as a StringObject and field 1 as a Header. Both are stored and decoded through Cell.setField and
 * getField.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

public class Frame extends Cell {
  /**
   * THIS_SLOT and METHOD_SLOT name the field indices 0 and 1, which Cell.getField places at byte
   * offsets 8 and 12.
   */
  private static final int THIS_SLOT = 0;
  private static final int METHOD_SLOT = 1;
  public static final int SIZE = 8;

  public Frame(char process) {
    super(process);
  }

  public Frame(int rom) {
    super(rom);
  }

  public Frame(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public Frame(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public final StringObject getThis() {
    return toReference(getField(0));
  }

  public final void setThis(StringObject cell) {
    setField(0, cell);
  }

  public final Header getMethod() {
    return toHeader(toCell(getField(1)));
  }

  /**
   * Writes stub into field 1, the same slot getMethod reads back.
   */
  public final void clearKind(Header stub) {
    setField(1, stub);
  }

  public static StringObject toReference(Pointer p) {
    return p != null ? (new StringObject((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Header toHeader(Pointer p) {
    return p != null ? (new Header((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static Cell toCell(Pointer p) {
    return p != null ? (new Cell((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
