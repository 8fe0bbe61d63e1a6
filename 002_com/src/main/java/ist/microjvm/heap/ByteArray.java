/*
 * Views a byte array in the heap: a Header followed directly by the bytes. Indexed access steps
 * one byte per element from the data start given by getHeaderRef. equalsBytes compares two arrays
 * first by length, then byte by byte.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;

public class ByteArray extends Header {

  public static final int DATA_OFFSET = 12;

  public ByteArray(char process) {
    super(process);
  }

  public ByteArray(int rom) {
    super(rom);
  }

  public ByteArray(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public ByteArray(MemoryBuffer displacement, int externalOffset) {
    super(displacement, externalOffset);
  }

  public final boolean equalsBytes(ByteArray arr) {
    // The int at offset 8 of each array is taken as its length; a mismatch returns false before
    // any byte is read.
    int len = readInt(8);
    if (len != arr.readInt(8)) {
      return false;
    }

    ByteValue t1 = toByteValue(getByteRef(0));
    ByteValue t2 = toByteValue(arr.getByteRef(0));
    // Runs len times, with i from 0 to len - 1; two arrays of length 0 are equal at once.
    for (int i = -1; ++i < len;) {
      if (t1.readByte(0) != t2.readByte(0)) {
        return false;
      }
      // The returned wrappers are discarded, so the loop relies on advanceInPlace moving t1 and t2
      // themselves one byte on.
      toByteValue(Pointer.advanceInPlace(t1, 1, Math.max(1, 1), false));
      toByteValue(Pointer.advanceInPlace(t2, 1, Math.max(1, 1), false));
    }
    return true;
  }

  /**
   * index is not checked against the length: element 5 is the byte 5 past the data start, 17 past
   * the header.
   */
  public final byte getByte2(int index) {
    return getByteRef(index).readByte(0);
  }

  public final void setByte2(int index, byte value) {
    getByteRef(index).writeByte(0, value);
  }

  public final ByteValue getByteRef(int i) {
    return toByteValue(Pointer.advance(toByteValue(getHeaderRef()), i, Math.max(1, 1)));
  }

  /**
   * Wraps the start of the data, not the header, as ByteValue.
   */
  public final ByteValue getBytes() {
    return toFrame(toFrame(getHeaderRef()));
  }

  public static ByteValue toByteValue(Pointer p) {
    return p != null ? (new ByteValue((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static ByteValue toFrame(Pointer p) {
    return p != null ? (new ByteValue((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
