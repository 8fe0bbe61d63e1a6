/*
 * Lays out a table in memory. Word 0 points to an ObjectHeader, and word 4 holds a count n from
 * which every position is derived. The n pointer slots start at byte 12, and a byte area begins 24
 * bytes past them, at 36 + 4n. The first byte of that area is written by writeFlags and read by
 * readCount, and entry bytes follow it from base + 1, each packing a 3-bit type and a 5-bit index.
 * Readers take n from the descriptor itself, while writers receive phys and base explicitly and
 * must pass the stored n to hit the same bytes.
 */
package com.fenreren.memory.table;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;
import LANVETO.types.PointerValue;

import ist.microjvm.layout.ObjectHeader;

public class Descriptor extends Address {
   public static final int TABLE_SIZE = 24;
   public static final int BASE_INDEX = 0;
   public static final int TYPE_BITS = 3;
   public static final int TYPE_MASK = 7;
   public static final int INDEX_BITS = 3;
   public static final int OFFSET_SHIFT = 5;
   public static final int INDEX_MASK = 31;
   public static final int FLAG_NONE = 0;
   public static final int FLAG_READ = 1;
   public static final int FLAG_WRITE = 2;
   public static final int FLAG_EXEC = 3;
   public static final int FLAG_USER = 0;
   public static final int FIELD_SIZE = 4;
   public static final int ENTRY_SIZE = 8;
   public static final int HEADER_SIZE = 12;

   public Descriptor(char offset) {
      super(offset);
   }

   public Descriptor(int address) {
      super(address);
   }

   public Descriptor(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public Descriptor(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   public ObjectHeader newEntry() {
      return new ObjectHeader((MemoryBuffer) this.memory, this.readInt(0));
   }

   public ObjectHeader setEntry(ObjectHeader obj) {
      return new ObjectHeader((MemoryBuffer) this.memory, this.writeInt(0, obj.address()));
   }

   /**
    * Steps a byte handle forward by base, then 1, then offset, each with step 1. This reaches the
    * same base + 1 + idx position that writeEntry writes.
    */
   public static byte readByte(Descriptor t, int offset) {
      ByteValue handle = toHandle(copyOf(t));
      int base = getBaseOffset(t);
      handle = toHandle(Pointer.advance(handle, base, Math.max(1, 1)));
      handle = toHandle(Pointer.advance(handle, 1, Math.max(1, 1)));
      handle = toHandle(Pointer.advance(handle, offset, Math.max(1, 1)));
      return handle.getByte(0);
   }

   /**
    * The byte is sign-extended, so type 7 with index 31 (stored as 0xFF) reads back as -1.
    */
   public static int readCount(Descriptor t) {
      ByteValue handle = toHandle(copyOf(t));
      int base = getBaseOffset(t);
      handle = toHandle(Pointer.advance(handle, base, Math.max(1, 1)));
      return handle.getByte(0);
   }

   /**
    * Example: a packed byte of 83 gives type 83 & 7 = 3 and index (83 >> 3) & 31 = 10.
    */
   public static int extractType(int f) {
      return f >> 0 & 7;
   }

   /**
    * The 5-bit mask also recovers the index from a sign-extended byte, so -1 gives 31.
    */
   public static int extractIndex(int f) {
      return f >> 3 & 31;
   }

   /**
    * With n = 2 in word 4, the result is offsetOf(2) = 12 + 8 + 24 = 44.
    */
   public static int getBaseOffset(Descriptor t) {
      return offsetOf(t.readInt(4));
   }

   public static int baseIndex() {
      return 0;
   }

   /**
    * limit lands in word 4 and becomes the n that getBaseOffset, getSize and readByte derive
    * positions from; size lands in word 8.
    */
   public static void initEntry(MemoryBuffer m, int phys, int size, int limit) {
      (new Descriptor(m, phys)).writeInt(8, size);
      (new Descriptor(m, phys)).writeInt(4, limit);
   }

   /**
    * readByte finds this byte only if base equals the count stored in word 4 at phys. For example,
    * base 2 with idx 0 writes phys + 44 + 1 + 0 = phys + 45.
    */
   public static boolean writeEntry(MemoryBuffer m, int phys, int base, int idx, int type, int index) {
      if (!isValidRange(type, index)) {
         return false;
      } else {
         int baseOffset = offsetOf(base);
         // type goes in bits 0-2, index in bits 3-7
         m.writeByte(phys + baseOffset + 1 + idx, (byte)(type << 0 | index << 3));
         return true;
      }
   }

   /**
    * Writes at the base offset itself, the byte readCount reads, which is phys + 44 when base is
    * 2.
    */
   public static boolean writeFlags(MemoryBuffer m, int phys, int base, int type, int index) {
      if (!isValidRange(type, index)) {
         return false;
      } else {
         int baseOffset = offsetOf(base);
         m.writeByte(phys + baseOffset, (byte)(type << 0 | index << 3));
         return true;
      }
   }

   public static int slotOffset(int idx) {
      return entryOffset(idx);
   }

   /**
    * Gives the byte offset just past the n pointer slots, 12 + 4n, which is 20 when n is 2.
    */
   public static int getSize(Descriptor t) {
      return slotOffset(t.readInt(4));
   }

   // type must fit in 3 bits and index in 5 bits
   private static boolean isValidRange(int f, int limit) {
      // -8 keeps every bit above the low three, so type 8 gives 8 and fails while type 7 gives 0
      // and passes; -32 tests the index the same way.
      return (f & -8) == 0 ? (((limit & -32) == 0) ? true : false) : false;
   }

   /**
    * Reads the pointer stored in slot index at 12 + 4 * index and views its target as an
    * ObjectHeader. The caller must keep index below the count in word 4.
    */
   public static ObjectHeader getEntryAt(Descriptor t, int index) {
      Pointer pointer = copyOf(t);
      int entry = entryOffset(index);
      pointer = Pointer.advance(pointer, entry, Math.max(0, 1));
      PointerValue cursor = toCursor(copyOf(pointer));
      return toEntry(cursor.asPointer());
   }

   public static int entryOffset(int i) {
      return 12 + i * 4;
   }

   /**
    * Example: base 2 gives 44 + 3 = 47, the byte just after the entries writeEntry stores at 45
    * and 46 for idx 0 and 1.
    */
   public static int nextOffset(int base) {
      return offsetOf(base) + (1 + base) * 1;
   }

   /**
    * Skips 12 + 4 * slotSize bytes of header and pointer slots, then a fixed 24-byte gap.
    */
   public static int offsetOf(int slotSize) {
      return slotOffset(slotSize) + 24;
   }

   /**
    * Each converter below returns null for a null pointer and otherwise a new view on the same
    * buffer and offset.
    */
   public static ByteValue toHandle(Pointer p) {
      return p == null ? null : new ByteValue((MemoryBuffer) p.memory, p.offset);
   }

   public static Pointer copyOf(Pointer p) {
      return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
   }

   public static PointerValue toCursor(Pointer p) {
      return p == null ? null : new PointerValue((MemoryBuffer) p.memory, p.offset);
   }

   public static ObjectHeader toEntry(Pointer p) {
      return p == null ? null : new ObjectHeader((MemoryBuffer) p.memory, p.offset);
   }
}
