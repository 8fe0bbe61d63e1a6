/*
 * Wraps a single heap word at offset 0 holding the address of a Reference, read and replaced
 * through getNameRef and setName.
 */
package ist.microjvm.refs;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class Slots extends Address {

  public static final int NAME_OFFSET = 0;
  public static final int SIZE = 4;

  public Slots(char process) {
    super(process);
  }

  public Slots(int rom) {
    super(rom);
  }

  public Slots(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public Slots(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  public Reference getNameRef() {
    return new Reference((MemoryBuffer) memory, readInt(NAME_OFFSET));
  }

  /**
   * Stores v.address() unencoded; v must not be null, since address() is called on it.
   */
  public Reference setName(Reference v) {
    return new Reference((MemoryBuffer) memory, writeInt(NAME_OFFSET, v.address()));
  }

}
