/*
 * Wraps a memory slot whose word at offset 0 holds the address of a LinkedObject. newLink reads
 * that word and builds a view on the same buffer, while setLink stores an object's address there.
 */
package com.fenreren.memory.base;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

import ist.microjvm.linking.LinkedObject;

public class Link extends Address {
   public static final int LINK_BASE = 0;
   public static final int LINK_FIELD = 4;

   public Link(char offset) {
      super(offset);
   }

   public Link(int address) {
      super(address);
   }

   public Link(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public Link(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   public LinkedObject newLink() {
      return new LinkedObject((MemoryBuffer) this.memory, this.readInt(0));
   }

   /**
    * The returned view's offset is the value writeInt returns, not obj's address taken directly.
    */
   public LinkedObject setLink(LinkedObject obj) {
      return new LinkedObject((MemoryBuffer) this.memory, this.writeInt(0, obj.address()));
   }
}
