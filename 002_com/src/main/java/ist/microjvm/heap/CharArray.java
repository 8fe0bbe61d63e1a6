/*
 * Views a char array in the heap: a Header followed directly by 2-byte chars, each read or written
 * through getCharRef.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.CharValue;

public class CharArray extends Header {
  public static final int DATA_OFFSET = 12;

  public CharArray(char process) {
    super(process);
  }

  public CharArray(int rom) {
    super(rom);
  }

  public CharArray(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public CharArray(MemoryBuffer displacement, int externalOffset) {
    super(displacement, externalOffset);
  }

  public final char getChar2(int i) {
    return getCharRef(i).readChar(0);
  }

  public final void setChar2(int index, char v) {
    getCharRef(index).writeChar(0, v);
  }

  public final CharValue getCharRef(int i) {
    // Steps i elements of width 2 from the data start, so element 3 lies 6 bytes into the data and
    // 18 past the header; i is not range-checked.
    return toCharValue(Pointer.advance(toCharValue(getHeaderRef()), i, Math.max(2, 1)));
  }

  public static CharValue toCharValue(Pointer p) {
    return p != null ? (new CharValue((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
