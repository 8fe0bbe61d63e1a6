package com.fenreren.debug.jdwp;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants.
 */
public interface ModeKinds {
  
  /**
   * Mode of 1
   */
  final int MODE_1 = 1;
  
  /**
   * Mode of 2
   */
  final int MODE_2 = 2;
  
  /**
   * Mode of 3
   */
  final int MODE_3 = 3;
  
}
