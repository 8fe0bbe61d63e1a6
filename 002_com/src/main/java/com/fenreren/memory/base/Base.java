/*
 * Typed view over an Address that adds no behaviour of its own, since each constructor hands its
 * offset, address or buffer straight to the Address constructor.
 */
package com.fenreren.memory.base;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

public class Base extends Address {
   public static final int BASE_FIELD = 0;

   public Base(char offset) {
      super(offset);
   }

   public Base(int address) {
      super(address);
   }

   public Base(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public Base(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }
}
