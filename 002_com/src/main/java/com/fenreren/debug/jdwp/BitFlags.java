package com.fenreren.debug.jdwp;

/**
 * Each mask is a single bit, so masks combine with | and are tested with &.
 */
public interface BitFlags {
  
  /**
   * Bit mask 0x1
   */
  final int BIT_1 = 0x1;
  
  /**
   * Bit mask 0x2
   */
  final int BIT_2 = 0x2;
  
  /**
   * Bit mask 0x4
   */
  final int BIT_4 = 0x4;
  
  /**
   * Bit mask 0x8
   */
  final int BIT_8 = 0x8;
  
}
