/*
 * Holds the address of a Frame in its word at offset 0. newHandle reads that word and wraps it as
 * a Frame on the same buffer, while setHandle stores a frame's address there and returns a Frame
 * built from writeInt's result.
 */
package com.fenreren.memory.table;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

import ist.microjvm.layout.Frame;

public class TableRef extends Address {
   public static final int REF_SIZE = 24;
   public static final int REF_BASE = 0;
   public static final int REF_FIELD = 4;

   public TableRef(char offset) {
      super(offset);
   }

   public TableRef(int address) {
      super(address);
   }

   public TableRef(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public TableRef(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   public Frame newHandle() {
      return new Frame((MemoryBuffer) this.memory, this.readInt(0));
   }

   public Frame setHandle(Frame obj) {
      return new Frame((MemoryBuffer) this.memory, this.writeInt(0, obj.address()));
   }
}
