/*
 * Treats its word at offset 0 as a pointer and its word at offset 4 as a packed value, with an
 * address in the upper 24 bits and a flag byte in the low 8. setAddress packs that word, and
 * getHighBits and getLowByte unpack it. newSelector and getSlot follow the pointer at offset 0.
 * The static converters rebuild a Pointer as another typed view over the same buffer and offset,
 * passing null through unchanged.
 */
package com.fenreren.memory.cursor;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;
import LANVETO.types.ByteValue;
import LANVETO.types.WordValue;

public class Selector extends Address {
   public static final int FIRST_FIELD = 0;
   public static final int SECOND_FIELD = 4;
   public static final int SELECTOR_FIELD = 8;

   public Selector(char offset) {
      super(offset);
   }

   public Selector(int address) {
      super(address);
   }

   public Selector(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public Selector(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   /**
    * Copies s as a plain Pointer and advances it by 0 with step Math.max(0, 1), which is 1. It
    * then writes value as a whole int through a WordValue view at that spot and returns true in
    * every case.
    */
   public static boolean setByte(Selector s, int value) {
      Pointer pointer = copyOfSelector(s);
      pointer = Pointer.advance(pointer, 0, Math.max(0, 1));
      WordValue indexer = toIndexer(copyOfSelector(pointer));
      indexer.writeInt(0, value);
      return true;
   }

   // address takes the upper 24 bits, flags (capped at 255) the low byte
   public static boolean setAddress(Selector s, int address, int flags) {
      // Addresses above 16777215 would lose their top bits in the 8-bit shift, so they are
      // rejected and nothing is written.
      if (address > 16777215) {
         return false;
      } else {
         if (flags > 255) {
            flags = 255;
         }

         // Example: address 0x1234 with flags 300 caps the flags to 255 and stores 0x1234FF.
         s.writeInt(4, address << 8 | flags);
         return true;
      }
   }

   /**
    * Follows the pointer stored at offset 0 and views its target as a ByteValue.
    */
   public static ByteValue getSlot(Selector s) {
      Pointer pointer = s.newSelector();
      return toHandle(pointer);
   }

   public static int getLowByte(Selector s) {
      return s.readInt(4) & 255;
   }

   public static int getHighBits(Selector s) {
      // The unsigned shift avoids sign extension of bit 31, so 0x1234FF yields 0x1234.
      return s.readInt(4) >>> 8;
   }

   public Pointer newSelector() {
      return new Pointer((MemoryBuffer) this.memory, this.readInt(0));
   }

   public Pointer setSelector(Pointer obj) {
      return new Pointer((MemoryBuffer) this.memory, this.writeInt(0, obj.address()));
   }

   public static WordValue toIndexer(Pointer p) {
      return p == null ? null : new WordValue((MemoryBuffer) p.memory, p.offset);
   }

   public static Pointer copyOfSelector(Pointer p) {
      return p == null ? null : new Pointer((MemoryBuffer) p.memory, p.offset);
   }

   public static ByteValue toHandle(Pointer p) {
      return p == null ? null : new ByteValue((MemoryBuffer) p.memory, p.offset);
   }
}
