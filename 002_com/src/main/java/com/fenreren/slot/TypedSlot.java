package com.fenreren.slot;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;
import LANVETO.core.Pointer;

import ist.microjvm.layout.ObjectHeader;

/**
 * Address of a typed slot, with conversions to other views of the same
 * location.
 */
public class TypedSlot extends Address {
  
  /**
   * Base offset of this slot
   */
  public final static int SLOT_BASE = 0;
  
  /**
   * Address constructor
   * 
   * @param mem the buffer
   * @param offset the position in the buffer
   */
  public TypedSlot(MemoryBuffer mem, int offset) {
    super(mem, offset);
  }
  
  /**
   * Address constructor
   * 
   * @param mem the buffer
   * @param offset the position in the buffer
   */
  public TypedSlot(MemoryBuffer mem, char offset) {
    super(mem, offset);
  }
  
  /**
   * Address constructor
   * 
   * @param offset the value of the pointer
   */
  public TypedSlot(int offset) {
    super(offset);
  }
  
  /**
   * Address constructor
   * 
   * @param offset the value of the pointer
   */
  public TypedSlot(char offset) {
    super(offset);
  }
  
  /*
   * Returns whether a slot is wide
   */
  public final boolean isWide() {
    // Inclusive range from WIDE_SLOT_A to WIDE_SLOT_B, which initSlots sets to INT_SLOT (4) and
    // REF_SLOT (11). Reading those fields runs SlotType's static initializer first, so they are
    // set before the comparison.
    return Pointer.isAfterOrEqual(this, SlotType.WIDE_SLOT_A)
        && Pointer.isBeforeOrEqual(this, SlotType.WIDE_SLOT_B);
  }
  
  // SLOTS MANAGMENT //
  
  /**
   * Copy of the slot, as an object header.
   * 
   * @return header reference
   */
  public final ObjectHeader toDebugSlot() {
    // copySlot(this) is never null, so this never returns null; the header is a new object over
    // the same buffer and offset.
    return toDebugSlot(copySlot(this));
  }
  
  /**
   * Receiver wrapped into a slot type
   * 
   * @return type reference
   */
  public final SlotType toSlotType() {
    return toSlotType(copySlot(this));
  }
  
  /**
   * Null in, null out. The memory field is cast to MemoryBuffer, so a pointer over any other
   * memory type throws ClassCastException.
   */
  public static ObjectHeader toDebugSlot(Pointer p) {
    return p == null ? null : new ObjectHeader((MemoryBuffer)p.memory,
        p.offset);
  }
  
  public static Pointer copySlot(Pointer p) {
    return p == null ? null : new Pointer((MemoryBuffer)p.memory, p.offset);
  }
  
  public static SlotType toSlotType(Pointer p) {
    return p == null ? null : new SlotType((MemoryBuffer)p.memory, p.offset);
  }
  
}
