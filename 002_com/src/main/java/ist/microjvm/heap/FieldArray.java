/*
 * Wraps a single heap word that holds the address of a Cell, read and replaced through getRef and
 * setRef.
 */
package ist.microjvm.heap;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class FieldArray extends Address {

  public static final int REF_OFFSET = 0;
  public static final int SIZE = 4;

  public FieldArray(char process) {
    super(process);
  }

  public FieldArray(int rom) {
    super(rom);
  }

  public FieldArray(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public FieldArray(MemoryBuffer displacement, int externalOffset) {
    super(displacement, externalOffset);
  }

  public Cell getRef() {
    return new Cell((MemoryBuffer) memory, readInt(REF_OFFSET));
  }

  /**
   * Stores v.address() as is, with none of the BindingBase encoding that Cell.setField applies; v
   * must not be null, since address() is called on it.
   */
  public Cell setRef(Cell v) {
    return new Cell((MemoryBuffer) memory, writeInt(REF_OFFSET, v.address()));
  }

}
