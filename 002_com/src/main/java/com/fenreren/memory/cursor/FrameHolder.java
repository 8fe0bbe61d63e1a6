/*
 * Holds the address of a Frame in its word at offset 0, viewed on the same buffer: getView reads
 * that word into a Frame and setView writes a frame's address into it. getCellView first passes
 * the stored frame through BindingBase.resolve, then converts the resulting Pointer back to a
 * Frame with toView.
 */
package com.fenreren.memory.cursor;

import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

import com.fenreren.memory.base.Base;

import ist.microjvm.layout.Frame;
import ist.microjvm.binding.BindingBase;

public class FrameHolder extends Base {
   public static final boolean IS_LOCKED = false;
   public static final int VIEW_BASE = 0;
   public static final int VIEW_FIELD = 4;

   public FrameHolder(char offset) {
      super(offset);
   }

   public FrameHolder(int address) {
      super(address);
   }

   public FrameHolder(MemoryBuffer memory, char offset) {
      super(memory, offset);
   }

   public FrameHolder(MemoryBuffer memory, int offset) {
      super(memory, offset);
   }

   public static Frame getCellView(FrameHolder r) {
      return toView(BindingBase.resolve(r.getView()));
   }

   public Frame getView() {
      return new Frame((MemoryBuffer) this.memory, this.readInt(0));
   }

   /**
    * The Frame returned is built from the value writeInt returns.
    */
   public Frame setView(Frame obj) {
      return new Frame((MemoryBuffer) this.memory, this.writeInt(0, obj.address()));
   }

   public final int identity(int value) {
      return value;
   }

   public static boolean accepts(FrameHolder view, Selector slot) {
      return false;
   }

   /**
    * A null pointer gives null; otherwise the Frame shares the pointer's buffer and offset.
    */
   public static Frame toView(Pointer p) {
      return p == null ? null : new Frame((MemoryBuffer) p.memory, p.offset);
   }

   public final Selector findOwner() {
      return null;
   }
}
