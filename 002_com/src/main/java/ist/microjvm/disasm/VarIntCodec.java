package ist.microjvm.disasm;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;
import LANVETO.types.WordValue;

public class VarIntCodec {

  // Reads a 7-bits-per-byte varint (low bits first), advancing the cursor past each byte.
  public static ByteValue readVarInt(ByteValue cursor, WordValue result) {
    int value = 0;
    int shift = 0;
    for( ; ; ) {
      byte current = toHandle(Pointer.advanceInPlace(cursor, 1, Math.max(1, 1), true)).readByte(0);
      // Each byte adds its low 7 bits at the current shift: the bytes 172, 2 give 44 | (2 << 7) =
      // 300.
      value |= (current & 127) << shift;
      if((current & 128) == 0) {
        result.writeInt(0, value);
        return cursor;
      }
      shift += 7;
    }
  }

  // Writes value as a 7-bits-per-byte varint, setting the high bit on all but the last byte.
  public static ByteValue writeVarInt(ByteValue cursor, int value) {
    // Always emits at least one byte, so 0 writes a single zero byte. For 300 it writes 172 (44
    // with the high bit set), then 2.
    do {
      byte chunk = (byte)(value & 127);
      value = value >>> 7;
      if(value != 0) {
        chunk = (byte)(chunk | 128);
      }
      VarIntCodec.toHandle(Pointer.advanceInPlace(cursor, 1, Math.max(1, 1), true)).writeByte(0, chunk);
    } while(value != 0);
    return cursor;
  }

  /**
   * A null pointer maps to null; any other pointer gives a ByteValue over the same memory and
   * offset.
   */
  public static ByteValue toHandle(Pointer pointer) {
    if(pointer == null) {
      return null;
    }
    return new ByteValue((MemoryBuffer)pointer.memory, pointer.offset);
  }
}
