/*
 * Wraps a single heap word holding the address of an ObjectArray, read and replaced through getRef
 * and setRef.
 */
package ist.microjvm.heap;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class RefArray extends Address {

  public static final int REF_OFFSET = 0;
  public static final int SIZE = 4;

  public RefArray(char process) {
    super(process);
  }

  public RefArray(int rom) {
    super(rom);
  }

  public RefArray(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public RefArray(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public ObjectArray getRef() {
    return new ObjectArray((MemoryBuffer) memory, readInt(REF_OFFSET));
  }

  /**
   * Writes v.address() unencoded into the word at offset 0; v must not be null.
   */
  public ObjectArray setRef(ObjectArray v) {
    return new ObjectArray((MemoryBuffer) memory, writeInt(REF_OFFSET, v.address()));
  }

}
