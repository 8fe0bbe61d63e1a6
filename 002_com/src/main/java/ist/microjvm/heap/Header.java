/*
 * Extends Cell with a hash word at offset 8, making a 12-byte object header; an array's data
 * begins right after it. bind first registers the handle's type through TypeBridge and then stores
 * the hash, which getHash only reads back.
 */
package ist.microjvm.heap;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import ist.microjvm.layout.InstanceHeader;

public class Header extends Cell {
  public static final int HASH_OFFSET = 8;
  /**
   * LOCK_OFFSET and HASH_OFFSET name the same word, at offset 8.
   */
  public static final int LOCK_OFFSET = 8;
  public static final int SIZE = 12;

  public Header(char process) {
    super(process);
  }

  public Header(int rom) {
    super(rom);
  }

  public Header(MemoryBuffer interpreterBuffer, char bufferRelativeOffset) {
    super(interpreterBuffer, bufferRelativeOffset);
  }

  public Header(MemoryBuffer rom, int byteOffset) {
    super(rom, byteOffset);
  }

  // The data starts right after the header.
  public final Pointer getHeaderRef() {
    // Advances a copy of this by SIZE with a step width of 1, so a header at offset 100 yields
    // data at 112.
    return copyPointer(Pointer.advance(copyPointer(this), SIZE, Math.max(0, 1)));
  }

  public static Header toHeader(Pointer p) {
    return p != null ? (new Header((MemoryBuffer) p.memory, p.offset)) : null;
  }

  public static void bind(Header handle, InstanceHeader inst, int hash) {
    TypeBridge.instance.bind(handle, inst);
    toHeader(handle).writeInt(HASH_OFFSET, hash);
  }

  public static int getHash(Header handle) {
    return handle.readInt(HASH_OFFSET);
  }

  public static Pointer copyPointer(Pointer p) {
    return p != null ? (new Pointer((MemoryBuffer) p.memory, p.offset)) : null;
  }

}
