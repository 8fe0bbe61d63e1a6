package com.fenreren.slot;

import LANVETO.core.Address;
import LANVETO.core.MemoryBuffer;

/**
 * Predefined slot types, each one held at a fixed address.
 */
public class SlotType extends Address {
  
  /**
   * PredefinedType for int
   */
  public static SlotType INT_SLOT;
  
  /**
   * PredefinedType for long
   */
  public static SlotType LONG_SLOT;
  
  /**
   * PredefinedType for float
   */
  public static SlotType FLOAT_SLOT;
  
  /**
   * PredefinedType for double
   */
  public static SlotType DOUBLE_SLOT;
  
  /**
   * PredefinedType for byte
   */
  public static SlotType BYTE_SLOT;
  
  /**
   * PredefinedType for short
   */
  public static SlotType SHORT_SLOT;
  
  /**
   * PredefinedType for char
   */
  public static SlotType CHAR_SLOT;
  
  /**
   * PredefinedType for a reference
   */
  public static SlotType REF_SLOT;
  
  /**
   * Wide slot first case
   */
  public static SlotType WIDE_SLOT_A;
  
  /**
   * Wide slot second case
   */
  public static SlotType WIDE_SLOT_B;
  
  /**
   * Base offset of this slot
   */
  public final static int SLOT_BASE = 0;
  
  /**
   * Static constructor for SlotType.
   */
  static {
    // Runs once, when the class is first initialized, so every predefined field is set before
    // another class can read it.
    initSlots();
  }
  
  /**
   * Address constructor
   * 
   * @param mem the buffer
   * @param offset the position in the buffer
   */
  public SlotType(MemoryBuffer mem, int offset) {
    super(mem, offset);
  }
  
  /**
   * Address constructor
   * 
   * @param mem the buffer
   * @param offset the position in the buffer
   */
  public SlotType(MemoryBuffer mem, char offset) {
    super(mem, offset);
  }
  
  /**
   * Address constructor
   * 
   * @param offset the value of the pointer
   */
  public SlotType(int offset) {
    super(offset);
  }
  
  /**
   * Address constructor
   * 
   * @param offset the value of the pointer
   */
  public SlotType(char offset) {
    super(offset);
  }
  
  /**
   * PredefinedType slot constructor
   */
  static void initSlots() {
    // The wide range below runs from INT_SLOT to REF_SLOT, so changing these offsets changes which
    // slots TypedSlot.isWide accepts.
    INT_SLOT = new SlotType(4);
    LONG_SLOT = new SlotType(5);
    FLOAT_SLOT = new SlotType(6);
    DOUBLE_SLOT = new SlotType(7);
    BYTE_SLOT = new SlotType(8);
    SHORT_SLOT = new SlotType(9);
    CHAR_SLOT = new SlotType(10);
    REF_SLOT = new SlotType(11);
    // These alias the same objects. The fields are not final, so reassigning INT_SLOT or REF_SLOT
    // later leaves these holding the earlier values.
    WIDE_SLOT_A = INT_SLOT;
    WIDE_SLOT_B = REF_SLOT;
  }
  
}
